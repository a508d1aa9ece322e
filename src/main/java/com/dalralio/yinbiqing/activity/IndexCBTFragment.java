/*
 * Hosts a two-tab screen: a header of two clickable tab containers, each with a label and an
 * underline, above a ViewPager holding two child fragments. The three arrays are parallel and
 * indexed by tab position, so index i ties a container, its label, its underline and pager page i
 * together. Tapping a container moves the pager to the matching page, and the pager's selection
 * callback restyles the tabs. initView must fill the arrays before init_choose and the listeners
 * read them, and it runs on every view creation.
 */
package com.dalralio.yinbiqing.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalralio.yinbiqing.R;
import com.dalralio.yinbiqing.adapter.ViewPagerFragmentAdapter;
import com.dalralio.yinbiqing.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 认知行为治疗——首页
 */
public class IndexCBTFragment extends Fragment
{
    public static String TAG="IndexCBTFragment";

    /**
     * Parallel per-tab arrays; their length of 2 sets how many tabs the click and page loops walk.
     */
    private RelativeLayout view_tables[]=new RelativeLayout[2];
    private TextView tables[]=new TextView[2];
    private View lines[]=new View[2];

    /**
     * Page list handed to the adapter; it is cleared before refilling so a recreated view does not
     * stack duplicate pages.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPagerFragmentAdapter mAdapter;
    private ViewPager viewPager;

    private TopBarView top_bar;
    /**
     * Creates the fragment with an empty argument bundle; no arguments are read back in this
     * class.
     */
    public static IndexCBTFragment newInstance() {
        IndexCBTFragment fragment = new IndexCBTFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the layout's root gets no layout params from the
        // container.
        View v =inflater.inflate(R.layout.index_cbt_fragment, null);
        initView(v);
        return v;
    }

    private void initView(View v){
        top_bar=v.findViewById(R.id.top_view);
        top_bar.setTitle("认知行为");
        top_bar.getIv_left().setImageResource(R.drawable.back);
        // INVISIBLE rather than GONE keeps the back icon's space, so the title position stays
        // unchanged.
        top_bar.getIv_left().setVisibility(View.INVISIBLE);

        tables[0]=v.findViewById(R.id.table_1);
        tables[1]=v.findViewById(R.id.table_2);

        lines[0]=v.findViewById(R.id.table_line_1);
        lines[1]=v.findViewById(R.id.table_line_2);

        view_tables[0]=v.findViewById(R.id.view_table_1);
        view_tables[1]=v.findViewById(R.id.view_table_2);

        view_tables[0].setOnClickListener(tableOnClickListener);
        view_tables[1].setOnClickListener(tableOnClickListener);
        // Sets the labels and shows only the first underline; text colour and boldness keep their
        // layout defaults until the pager reports a selection.
        init_choose();

        // Page order must match the tab order. Both listeners map index to index, so page 0
        // belongs to the first tab and page 1 to the second. A recreated view starts the list again.
        fragments.clear();
        fragments.add(CBTFragment_Em.newInstance("emrz"));
        fragments.add(CBTFragment_XW.newInstance("xwzl"));
        viewPager = v.findViewById(R.id.computer_viewpager);
        // The child fragment manager makes the two pages belong to this fragment rather than to
        // the activity.
        mAdapter = new ViewPagerFragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(mAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    //选项卡栏控制
    private void init_choose(){
        tables[0].setText("耳鸣认知");
        tables[1].setText("行为治疗");

        lines[0].setVisibility(View.VISIBLE);
        lines[1].setVisibility(View.INVISIBLE);
    }

    /**
     * Finds which container was tapped by comparing view ids and sends the pager to that index;
     * e.g. tapping view_table_2 matches i = 1 and selects page 1. A view matching no container
     * does nothing.
     */
    private View.OnClickListener tableOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for(int i = 0; i < view_tables.length; i++){
                if(v.getId()==view_tables[i].getId()){
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener=new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Ignores positions outside the tab arrays so the loop below cannot index past them.
            if (position < 0 || position >= tables.length) {
                return;
            }
            // The selected tab gets a visible underline and dark bold text (0x333333), every other
            // tab a hidden underline and grey regular text (0x666666); e.g. position 1 highlights
            // the second tab and dims the first.
            for(int i=0;i<tables.length;i++){
                if(i==position){
                    lines[i].setVisibility(View.VISIBLE);
                    tables[i].setTextColor(Color.rgb(0x33,0x33,0x33));
                    tables[i].getPaint().setFakeBoldText(true);
                    lines[i].setBackgroundColor(getResources().getColor(R.color.app_maincolor));
                }else{
                    lines[i].setVisibility(View.INVISIBLE);
                    tables[i].setTextColor(Color.rgb(0x66,0x66,0x66));
                    tables[i].getPaint().setFakeBoldText(false);
                    lines[i].setBackgroundColor(getResources().getColor(R.color.app_maincolor));
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public void myOnStart() {
    }
}
