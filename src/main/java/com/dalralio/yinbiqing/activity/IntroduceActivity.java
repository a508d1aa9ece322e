/*
 * Shows an introduction as swipeable pages in a MyScrollLayout, with three indicator dots marking
 * the current page. A page change reported by the layout through OnViewChange, or a click on a
 * view whose tag holds a page index, goes through setCurPoint. That method redraws the dots and
 * records the selection in mCurSel. A click also asks the layout to snap to that page.
 */
package com.dalralio.yinbiqing.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalralio.yinbiqing.R;
import com.dalralio.yinbiqing.activity.base.BaseActivity;
import com.dalralio.yinbiqing.widget.MyScrollLayout;

/**
 * 滑动设计
 */
public class IntroduceActivity extends BaseActivity implements MyScrollLayout.OnViewChangeListener,
        View.OnClickListener{

    private MyScrollLayout mScrollLayout;
    private ImageView iv_point1;
    private ImageView iv_point2;
    private ImageView iv_point3;
    private ImageView iv_to_mainac;

    /**
     * Page count, read once from the layout's children in init; setCurPoint uses it as the upper
     * bound for valid indices.
     */
    private int mViewCount;
    /**
     * Index of the currently highlighted dot; starts at 0 to match the first page.
     */
    private int mCurSel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.introduce);
        init();
        System.out.println("onCreate");
    }

    /**
     * init
     */
    private void init()
    {
        mScrollLayout = findViewById(R.id.ScrollLayout);
        mViewCount = mScrollLayout.getChildCount();
        mCurSel = 0;
        mScrollLayout.SetOnViewChangeListener(this);
        iv_point1 = findViewById(R.id.iv_point1);
        iv_point2 = findViewById(R.id.iv_point2);
        iv_point3 = findViewById(R.id.iv_point3);
    }

    /**
     * SetCurrentPoint
     */
    private void setCurPoint(int index) {
        // Out-of-range and repeated indices change nothing: with 3 pages, -1, 3, or the already
        // selected index all return early.
        if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
            return;
        }
        switch(index){
            // page_sign_1 marks the selected dot and page_sign_2 the others, so exactly one dot is
            // highlighted per case.
            case 0:
                iv_point1.setImageResource(R.drawable.page_sign_1);
                iv_point2.setImageResource(R.drawable.page_sign_2);
                iv_point3.setImageResource(R.drawable.page_sign_2);
                break;
            case 1:
                iv_point1.setImageResource(R.drawable.page_sign_2);
                iv_point2.setImageResource(R.drawable.page_sign_1);
                iv_point3.setImageResource(R.drawable.page_sign_2);
                break;
            case 2:
                iv_point1.setImageResource(R.drawable.page_sign_2);
                iv_point2.setImageResource(R.drawable.page_sign_2);
                iv_point3.setImageResource(R.drawable.page_sign_1);
                break;
        }
        mCurSel = index;
    }

    @Override
    public void onClick(View v) {
        // Expects the clicked view's tag to hold the target page index as an Integer.
        int pos = (Integer) (v.getTag());
        setCurPoint(pos);
        mScrollLayout.snapToScreen(pos);
    }

    @Override
    public void OnViewChange(int view) {
        setCurPoint(view);
    }

}
