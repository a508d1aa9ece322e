/*
 * The mode is chosen by the categoryId extra. In category mode a FrameLayout with
 * fragment_container hosts MusicCategoryFragment. In list mode a pull-to-refresh list loads 20
 * items per page. curPageLoading allows only one list request in flight, and curPageIndex holds
 * the last page that arrived.
 */
package com.dalralio.yinbiqing.activity;

import Bean.MusicVo_Entity;
import Bean.MusicVo_Entity_Result;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.yinbiqing.MyApplication;
import com.dalralio.yinbiqing.R;
import com.dalralio.yinbiqing.service.MusicService;
import com.dalralio.yinbiqing.utils.StringUtils;
import com.dalralio.yinbiqing.widget.LoadTipView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tamsiree.rxkit.view.RxToast;

import constants.Constants;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 音乐商店: 无 extras 时显示栏目 (MusicCategoryFragment); 有 "categoryId","name" 时列出该栏目的音乐,
 * 点击下载 WAV 到本地, 存库, 加入播放服务并播放.
 */
public class MusicStoreListActivity extends SimplePageActivity {
    private String categoryId;
    private PullToRefreshListView listView;
    private ArrayAdapter<MusicVo_Entity> adapter;
    private LoadTipView loadView;
    /**
     * Last page shown; it starts at 1 and changes only on a successful reply, so a failed pull-up
     * retries the same next page.
     */
    private int curPageIndex = 1;
    /**
     * Set when a request starts and cleared in onFinished, which xUtils runs after success, error
     * or cancel; a pull made while it is set sends nothing.
     */
    private boolean curPageLoading = false;

    @Override
    protected String title() {
        // Read here rather than in onCreate, because SimplePageActivity.onCreate calls title()
        // before this class's onCreate body runs, and the mode check there needs it.
        categoryId = getIntent().getStringExtra("categoryId");
        return categoryId == null ? "音乐商店" : getIntent().getStringExtra("name");
    }

    @Override
    protected String content() { return null; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (categoryId == null) { // the categories fill the page below the top bar
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.fragment_container);
            content.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // On re-creation the fragment manager restores the fragment itself; adding it again
            // would stack a second copy.
            if (savedInstanceState == null)
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, MusicCategoryFragment.newInstance()).commit();
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.musicstore_fragment, content, true);
        listView = view.findViewById(R.id.pull_lv);
        // BOTH enables pull-down to reload page 1 and pull-up to fetch the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // Without this override ArrayAdapter would print toString(); this writes the music name
        // into the default single-line TextView.
        adapter = new ArrayAdapter<MusicVo_Entity>(this, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setText(StringUtils.getStringValueEx(getItem(position).getName()));
                return tv;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                RequestMusicList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                RequestMusicList(false);
            }
        });
        // position - 1: 列表头占第 0 行
        listView.setOnItemClickListener((parent, v, position, id) -> {
            // The bounds check also ignores any position past the last item.
            if (position - 1 >= 0 && position - 1 < adapter.getCount()) download(adapter.getItem(position - 1));
        });
        loadView = view.findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(listView);
        loadView.showLoading();
        RequestMusicList(true);
    }

    private void RequestMusicList(boolean isRefreshDown) {
        if (curPageLoading) return;
        curPageLoading = true;
        RequestParams params = new RequestParams(Constants.HOST + "/api/music/list");
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        params.addBodyParameter("categoryId", "" + categoryId);
        params.addBodyParameter("pageSize", "20");
        final int page = isRefreshDown ? 1 : curPageIndex + 1; // the page index moves only when a page arrives
        // Example: after pages 1 and 2 have loaded, curPageIndex is 2, so pull-down asks for page
        // 1 and pull-up asks for page 3.
        params.addBodyParameter("page", page + "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                // Parse errors are swallowed and leave result null, which is then shown as a load
                // failure.
                MusicVo_Entity_Result result = null;
                try {
                    result = new Gson().fromJson(json, MusicVo_Entity_Result.class);
                } catch (Exception e) {
                }
                // Ends the pull spinner before any outcome is handled, including the 403 branch.
                listView.onRefreshComplete();
                if (result == null) {
                    loadView.showEmpty("加载失败!");
                } else if (result.getStatusCode() == 403) {
                    MyApplication.getInstance().beforeExitCurApp(MusicStoreListActivity.this);
                } else if (result.getStatusCode() != 200 || result.getResult() == null) {
                    loadView.showEmpty("加载失败! " + result.getMessage());
                } else if (result.getResult().getItems() == null) {
                    loadView.showEmpty("暂无信息!");
                } else {
                    if (isRefreshDown) adapter.clear();
                    MusicVo_Entity[] items = result.getResult().getItems();
                    for (MusicVo_Entity item : items) adapter.add(item);
                    // A refresh resets the index to 1 even when the reply is empty; an empty next
                    // page leaves the index alone and tells the user there is nothing more.
                    if (isRefreshDown || items.length > 0) {
                        curPageIndex = page;
                    } else {  //数据全部加载完毕
                        RxToast.success(MusicStoreListActivity.this, getString(R.string.l_no_more_data), Toast.LENGTH_SHORT, true).show();
                    }
                    adapter.notifyDataSetChanged();
                    // The empty view is chosen by total rows, so an empty later page on top of
                    // loaded rows still hides the tip.
                    if (adapter.getCount() == 0) loadView.showEmpty(getString(R.string.no_detail));
                    else loadView.hide();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a failed refresh clears the list and shows the failure view; a failed next
                // page keeps the rows already shown.
                if (isRefreshDown) {
                    adapter.clear();
                    loadView.showLoadFail();
                }
                listView.onRefreshComplete();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                curPageLoading = false;
            }
        });
    }

    /** 下载 WAV 到 getExternalFilesDir("music"), 存库, 交给播放服务播放 */
    private void download(final MusicVo_Entity music) {
        if (music == null) return;
        // A blank url falls back to /music/<musicId>.wav, and any url starting with "/" is
        // prefixed with Constants.HOST; for example, musicId 42 with no url gives HOST +
        // /music/42.wav.
        String url = music.getUrl();
        if (StringUtils.isBlank(url)) url = "/music/" + music.getMusicId() + ".wav";
        if (url.startsWith("/")) url = Constants.HOST + url;
        RequestParams params = new RequestParams(url);
        // The file is named by musicId inside the app's external music folder, so downloading the
        // same music again writes to the same file.
        params.setSaveFilePath(getExternalFilesDir("music") + "/" + music.getMusicId() + ".wav");
        // The dialog stays up until onFinished, which runs after both success and error.
        showProgress();
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File file) {
                music.setPath(file.getAbsolutePath());
                MyApplication.getInstance().saveMusicVoEntityToDB(music);
                MusicService ms = MyApplication.getInstance().getplayService();
                // If no play service is available, the music is saved but not played.
                if (ms != null) ms.play(music);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                RxToast.error(MusicStoreListActivity.this, "下载失败! " + ex.getMessage(), Toast.LENGTH_SHORT, true).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                hideProgress();
            }
        });
    }
}
