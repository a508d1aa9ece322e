/*
 * Shows a paged, pull-to-refresh list of music categories loaded by POST from /api/category/list,
 * and opens a category's song list when a row is tapped. Pulling down resets the page to 1 and
 * replaces the rows; pulling up advances the page and appends rows. The shared curPageIndex is
 * rolled back when a load-more fails. The shared curPageLoading flag lets only one request run at
 * a time, from just before the post until the callback's onFinished. A LoadTipView tied to the
 * list shows the loading, empty and failure states. MyAdapter renders each category with a
 * circular image and up to two text lines.
 */
package com.dalralio.yinbiqing.activity;

import Bean.CategoryVo_Entity;
import Bean.CategoryVo_Entity_Result;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.yinbiqing.ActivityJumpManager;
import com.dalralio.yinbiqing.MyApplication;
import com.dalralio.yinbiqing.R;
import com.dalralio.yinbiqing.utils.StringUtils;
import com.dalralio.yinbiqing.widget.LoadTipView;
import com.tamsiree.rxkit.view.RxToast;

import constants.Constants;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MusicCategoryFragment extends Fragment {

    private PullToRefreshListView listView;
    private MyAdapter adapter;
    /**
     * 1-based page number sent as "page"; load-more raises it before requesting, and failed
     * load-mores lower it again.
     */
    private int curPageIndex = 1;
    /**
     * True while a request is in flight; cleared only in onFinished, and it makes overlapping
     * calls to RequestCategoryList return at once.
     */
    private boolean curPageLoading = false;

    private LoadTipView loadView;

    public static MusicCategoryFragment newInstance() {
        MusicCategoryFragment fragment = new MusicCategoryFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.musicstore_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        listView = view.findViewById(R.id.pull_lv);
        // BOTH enables pull-down to refresh and pull-up to load the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new MyAdapter(getContext(), R.layout.fragment_category_list_item);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClick);
        loadView = view.findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(listView);
        // The adapter was created just above, so this check always passes and the first page loads
        // with the loading tip shown.
        if (adapter.getCount() == 0){
            loadView.showLoading();
            RequestCategoryList(true);
        }
    }

    private AdapterView.OnItemClickListener itemClick =new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The pull-to-refresh list counts its header row as position 0, so the adapter index
            // is one less: tapping position 3 opens adapter item 2.
            CategoryVo_Entity obj = adapter.getItem(position - 1);
            if (obj==null){
                return;
            }
            ActivityJumpManager.toMusicStoreListActivity(getActivity(), obj.getCategoryId(), obj.getName());
        }
    };

    private PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // Restarting at page 1 with isRefreshDown true makes a successful response clear the
            // old rows before adding new ones.
            curPageIndex = 1;
            RequestCategoryList(true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // A page still loading completes this pull when it ends; the page index stays.
            if (curPageLoading) return;
            // For example, after page 2 has loaded, a pull up requests page 3; if that fails, the
            // index goes back to 2 so the next pull retries page 3.
            curPageIndex=curPageIndex+1;
            RequestCategoryList(false);
        }
    };

    /**
     * 获取 栏目 列表数据
     */
    private void RequestCategoryList(boolean isRefreshDown) {
        // Without an application instance no request is made, and curPageLoading stays false.
        if (MyApplication.getInstance()==null)
            return;
        if (curPageLoading){
            return;
        }
        // Set before the post and reset in onFinished, which runs after success, error or
        // cancellation.
        curPageLoading = true;
        RequestParams params = new RequestParams(Constants.HOST + "/api/category/list");
        params.addBodyParameter("vipId", ""+MyApplication.getInstance().getVipId() );
        params.addBodyParameter("vipToken", ""+MyApplication.getInstance().getToken() );
        // Type is fixed at 1 and pages hold 20 items.
        params.addBodyParameter("type", 1+"" );
        params.addBodyParameter("pageSize", 20+"" );
        params.addBodyParameter("page", curPageIndex+"" );
        x.http().post(params, new Callback.CommonCallback<String>(){
            @Override
            public void onSuccess(String json) {
                // A response arriving after the fragment is detached is dropped; onFinished still
                // clears curPageLoading and completes the pull.
                if (!isAdded()) return;
                // Dates in the JSON use the pattern yyyy-MM-dd HH:mm:ss; any parse exception is
                // swallowed and leaves result null.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                CategoryVo_Entity_Result result = null;
                try{
                    result = gson.fromJson(json,CategoryVo_Entity_Result.class);
                }catch (Exception e){
                }
                if (result==null){
                    // Only a load-more rolls back its page number; a refresh stays at page 1.
                    if (!isRefreshDown) curPageIndex--;
                    loadView.showEmpty("加载失败!");
                    return;
                }
                // A 403 status hands control to beforeExitCurApp without touching the list or the
                // page index.
                if (result.getStatusCode() == 403){
                    MyApplication.getInstance().beforeExitCurApp(getActivity());
                }else
                if (result.getStatusCode() != 200){
                    if (!isRefreshDown) curPageIndex--;
                    loadView.showEmpty("加载失败! " + result.getMessage());
                }else if (result.getResult()  == null){
                    if (!isRefreshDown) curPageIndex--;
                    loadView.showEmpty("加载失败! " + result.getMessage());
                }else if (result.getResult().getItems() == null){
                    loadView.showEmpty("暂无信息!");
                }else{
                    // On a refresh, old rows are dropped only once a valid page has arrived, so a
                    // failed response on this path leaves them visible.
                    if (isRefreshDown) {
                        adapter.clearAllData();
                    }
                    // An empty page on load-more shows the no-more-data toast and keeps the
                    // advanced index. With 45 items, page 3 returns 5, page 4 returns none, and
                    // the next pull asks for page 5.
                    if (result.getResult().getItems().length > 0){
                        for(int i=0; i<result.getResult().getItems().length; i++){
                            adapter.add(result.getResult().getItems()[i]);
                        }
                    }else {
                        //数据全部加载完毕
                        if (!isRefreshDown){
                            RxToast.success(getActivity(), getString(R.string.l_no_more_data), Toast.LENGTH_SHORT, true).show();
                        }
                    }
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    // If the list ends up empty, the no_detail tip is shown; otherwise the tip is
                    // hidden.
                    if (adapter.getCount()==0){
                        loadView.showEmpty(getString(R.string.no_detail));
                    }else{
                        loadView.hide();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed refresh clears the rows and shows the failure view; a failed load-more
                // only rolls the page back, keeping the rows already shown.
                if (isRefreshDown){
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    loadView.showLoadFail();
                }else{
                    curPageIndex--;
                }
                listView.onRefreshComplete();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished is the only place the flag is cleared, and completing the refresh
                // here also covers onSuccess's early returns.
                curPageLoading = false;
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * ArrayAdapter of categories whose rows use the layout given to the constructor.
     */
    public class MyAdapter extends ArrayAdapter<CategoryVo_Entity>  {
        Context mContext;
        LayoutInflater mLayoutInflater;
        private int resourceId;
        public MyAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            resourceId = textViewResourceId;
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        public void clearAllData() {
            clear();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CategoryVo_Entity item = getItem(position);
            View view = null;
            // Reuses a recycled row when one is offered, so every bound field must be reset here.
            if (convertView == null) {
                view = mLayoutInflater.inflate(resourceId, parent, false);
            } else {
                view = convertView;
            }
            ImageView iv_photo = view.findViewById(R.id.imageview_head);
            display(iv_photo, item.getImage(), true);
            TextView textview_des1 = view.findViewById(R.id.textview_des1);
            TextView textview_des2 = view.findViewById(R.id.textview_des2);
            // The description line is hidden when either the name or the description is blank, and
            // shown again otherwise.
            if (StringUtils.isBlank(item.getName()) || StringUtils.isBlank(item.getDescription())){
                textview_des2.setVisibility(View.GONE);
            }else{
                textview_des2.setVisibility(View.VISIBLE);
            }
            textview_des1.setText(StringUtils.getStringValueEx(item.getName()));
            textview_des2.setText(StringUtils.getStringValueEx(item.getDescription()));
            return view;
        }

        /**
         * Loads the URL center-cropped, circular when isCircle is true, with the same placeholder
         * shown while loading and on failure.
         */
        private void display(ImageView imageView, String url, boolean isCircle) {//是否显示成圆圈
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setCircular(isCircle)
                    .setCrop(true)
                    .setLoadingDrawableId(R.drawable.default_song_backgroud)
                    .setFailureDrawableId(R.drawable.default_song_backgroud)
                    .build();
            x.image().bind(imageView, url, imageOptions);
        }
    }
}
