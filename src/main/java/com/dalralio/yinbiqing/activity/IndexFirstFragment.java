/*
 * Home screen whose views are bound by xUtils annotations, with three login-gated entry tiles, an
 * advert strip, a QR-scan icon and a played-minutes counter. onViewCreated builds the layout once,
 * while onResume refreshes on every return: it posts a play-log update, fills membership and
 * retest dates from the cached member entity, fetches today's play log, and asks the application
 * to reload member info. The two network responses and updateInfo all write the same counter text,
 * so whichever finishes last is what the user sees. continuousPlayFlag lives across resumes and is
 * only reset when the view is rebuilt; this lets updateSurplusTime fire the rest reminder once per
 * 30-minute mark.
 */
package com.dalralio.yinbiqing.activity;

import Bean.PlayLogVo_Entity_Result;
import Bean.PlayLogVo_Entity_ResultP;
import Bean.VipVo_Entity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalralio.yinbiqing.ActivityJumpManager;
import com.dalralio.yinbiqing.MyApplication;
import com.dalralio.yinbiqing.R;
import com.dalralio.yinbiqing.RuntimeRationale;
import com.dalralio.yinbiqing.activity.base.BaseFragment;
import com.dalralio.yinbiqing.dialog.CustomDialog;
import com.dalralio.yinbiqing.item.First_Fragement_Adv;
import com.dalralio.yinbiqing.utils.DateTimeUtil;
import com.dalralio.yinbiqing.utils.LocalDisplay;
import com.dalralio.yinbiqing.widget.TopBarView;
import com.tamsiree.rxkit.RxTimeTool;
import com.tamsiree.rxkit.view.RxToast;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import constants.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.index_first_fragemnt)
public class IndexFirstFragment extends BaseFragment {

    public static String TAG="IndexFirstFragment";

    @ViewInject(R.id.top_view)
    private TopBarView top_bar;
    @ViewInject(R.id.textview_dingshi)
    private TextView textview_dingshi;
    @ViewInject(R.id.textview_chongceshijian)
    private TextView textview_chongceshijian;
    @ViewInject(R.id.relativelayout_yinyuezhiliao)
    private LinearLayout relativelayout_yinyuezhiliao;
    @ViewInject(R.id.relativelayout_ermingceshi)
    private LinearLayout relativelayout_ermingceshi;
    @ViewInject(R.id.relativelayout_ermingpinggu)
    private RelativeLayout relativelayout_ermingpinggu;
    @ViewInject(R.id.tv_huiyuan_time)
    private TextView tv_huiyuan_time;
    /**
     * One slot per played minute: 0 for not reached, 1 for reached, 2 for a minute whose rest
     * reminder was already shown. Static fields are initialised before any instance field, so
     * MAX_PLAY_LENGTH is already 270 here despite being declared below.
     */
    private int continuousPlayFlag[]=new int [MAX_PLAY_LENGTH];
    /**
     * 270 slots cover minutes 0 to 269, that is nine 30-minute windows; beyond that no reminder
     * index is in range.
     */
    private static int MAX_PLAY_LENGTH=270;

    @ViewInject(R.id.relativeLayout_adv)
    private RelativeLayout relativeLayout_adv;
    private First_Fragement_Adv first_fragement_adv = null;


    public static IndexFirstFragment newInstance() {

        IndexFirstFragment fragment = new IndexFirstFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Both requests are asynchronous and their callbacks may arrive in either order, each
        // overwriting the counter. RequestVipInfo gets no callback, so updateInfo in this pass
        // uses whatever member entity is already cached.
        uploadPlayTimeSection();
        updateInfo();
        RequestPlayLogList();
        MyApplication.getInstance().RequestVipInfo(null);
    }


    private void initView() {
        top_bar.setTitle("音必清耳鸣");
        RelativeLayout.LayoutParams mParams;
        int h;
        // The scan icon is a 25 dp square pinned to the right edge with a 10 dp margin; tapping it
        // opens the camera permission explanation dialog.
        h = LocalDisplay.dip2px(mContext,25);
        mParams = new RelativeLayout.LayoutParams(h,h);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mParams.rightMargin = LocalDisplay.dip2px(mContext,10);
        top_bar.getIv_right().setVisibility(View.VISIBLE);
        top_bar.getIv_right().setLayoutParams(mParams);
        top_bar.getIv_right().setImageResource(R.drawable.qrscan);
        top_bar.setRightImgVListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowDialogSureCancel();
            }
        });
        adjustLayout();
        relativelayout_yinyuezhiliao.setOnClickListener(clickListener);
        relativelayout_ermingceshi.setOnClickListener(clickListener);
        relativelayout_ermingpinggu.setOnClickListener(clickListener);
        textview_dingshi.setText("00:00:00");
        // Clears every minute slot so a rebuilt view can show the reminder again for the current
        // window.
        for (int i = 0; i < MAX_PLAY_LENGTH; i++){
            continuousPlayFlag[i]=0;
        }
        first_fragement_adv = new First_Fragement_Adv(getActivity());
        first_fragement_adv.init();
        relativeLayout_adv.addView(first_fragement_adv);
    }

    private void adjustLayout(){
        // The advert strip takes a quarter of the screen height left after 100 dp; e.g. if 100 dp
        // comes to 300 px on a 1920 px screen, the strip is (1920 - 300) / 4 = 405 px tall.
        // getView() is non-null here only because this runs from onViewCreated.
        int h = LocalDisplay.dip2px(mContext,100);
        RelativeLayout.LayoutParams mParams;
        h = (LocalDisplay.SCREEN_HEIGHT_PIXELS-h)/4;
        mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,h);
        mParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mParams.addRule(RelativeLayout.BELOW,R.id.top_view);
        mParams.leftMargin = LocalDisplay.dip2px(mContext,10);
        mParams.rightMargin = LocalDisplay.dip2px(mContext,10);
        relativeLayout_adv.setLayoutParams(mParams);

        TextView textView;
        textView = getView().findViewById(R.id.textview_yinyuezhiliao_tip1);
        textView.setText("音乐治疗");
        textView = getView().findViewById(R.id.textview_yinyuezhiliao_tip2);
        textView.setText("涓涓细流\r\n山鸣谷音 鸟叫虫鸣");
        textView = getView().findViewById(R.id.textview_ermingceshi_tip1);
        textView.setText("耳鸣测试");
        textView = getView().findViewById(R.id.textview_ermingceshi_tip2);
        textView.setText("精细化测试\r\n耳鸣音快速调配");
        textView = getView().findViewById(R.id.textview_ermingpinggu_tip1);
        textView.setText("耳鸣评估");
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.relativeLayout_play_round:
                case R.id.relativelayout_yinyuezhiliao:
                    if(! MyApplication.getInstance().isLogin()){
                        ActivityJumpManager.toLoginActivity(IndexFirstFragment.this.getActivity(),0);
                        return;
                    }
                    ((MainActivity)getActivity()).gotoMusicStoreList();
                    break;
                case R.id.relativelayout_ermingceshi:
                    if(! MyApplication.getInstance().isLogin()){
                        ActivityJumpManager.toLoginActivity(IndexFirstFragment.this.getActivity(),0);
                        return;
                    }
                    ActivityJumpManager.toEarTestPrepare(IndexFirstFragment.this.getActivity(),16);
                    break;
                case R.id.relativelayout_ermingpinggu:
                    if(! MyApplication.getInstance().isLogin()){
                        ActivityJumpManager.toLoginActivity(IndexFirstFragment.this.getActivity(),0);
                        return;
                    }
                    ActivityJumpManager.toNewQuestionnaireSurvey(IndexFirstFragment.this.getActivity(),10);
                    break;
            }
        }
    };

    public void updateSurplusTime(PlayLogVo_Entity_Result result,boolean isInitSurplusTime){
        if(result == null){
            return;
        }
        if(result.getResult() == null){
            return;
        }

        // Slots before playTime become 1, slots after it become 0, and the playTime slot becomes 1
        // only if it is still 0, so a 2 there survives. E.g. playTime 29: slots 0-28 are 1, slot
        // 29 is 1 unless already 2, slots 30-269 are 0.
        int playTime = result.getResult().getPlay_minuteEx();
        for (int i = 0; i < MAX_PLAY_LENGTH; i ++){
            if(i < playTime){
                continuousPlayFlag[i] = 1;
                System.out.println("xxy----已经完成检测数组点 " + i + "->" + continuousPlayFlag[i]);
            }else if(i == playTime){
                if(continuousPlayFlag[i] <= 0){
                    continuousPlayFlag[i] = 1;
                }
                System.out.println("xxy----已经完成检测数组点 " + i + "->" + continuousPlayFlag[i]);
            }else{
                continuousPlayFlag[i] = 0;
            }
        }

        // 每满30分钟的最后一个点触发一次休息提醒
        int indexFlag = (playTime / 30 + 1) * 30 - 1;
        if(indexFlag >= 0 && indexFlag < MAX_PLAY_LENGTH){
            System.out.println("xxy----检测索引标志位 " + indexFlag + "->" + continuousPlayFlag[indexFlag]);
            if(continuousPlayFlag[indexFlag] == 1){
                // Raising the slot to 2 marks the reminder as shown, so later responses with the
                // same playTime neither pause playback nor show the toast again.
                continuousPlayFlag[indexFlag] ++;
                MyApplication.getInstance().getplayService().pause();
                RxToast.warning(getActivity(), "温馨提醒:已治疗30分钟，请让您的耳朵休息下吧!", Toast.LENGTH_SHORT, true).show();
            }
        }
        textview_dingshi.setText("" + result.getResult().getPlay_minuteEx());
        // Once no minutes remain, the count is replaced by the treatment-ended text.
        if(result.getResult().getSurplus_minuteEx() <= 0){
            textview_dingshi.setText("治疗结束");
        }
    }

    private void uploadPlayTimeSection(){
        if(MyApplication.getInstance() == null){
            return;
        }
        if(MyApplication.getInstance().getVipVo_entity() == null){
            return;
        }
        // Posts type 1 with 0 seconds and hands the returned totals to updateSurplusTime. Nothing
        // happens without a cached member entity.
        RequestParams params = new RequestParams(Constants.HOST + "/api/playLog/update"); //提交到指定服务器
        params.addBodyParameter("vipId", ""+ MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", ""+ MyApplication.getInstance().getToken());
        params.addBodyParameter("type", "1");
        params.addBodyParameter("sec", 0);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();
                PlayLogVo_Entity_Result result = null;
                try {
                    // An unparsable body leaves result null and is dropped without any message.
                    result = gson.fromJson(s, PlayLogVo_Entity_Result.class);
                } catch (Exception e) {
                }

                if(result == null){
                    return;
                }
                // A 403 status hands control to the application's exit routine instead of updating
                // the screen. Other non-200 statuses, like network errors below, leave the screen
                // unchanged.
                if (result.getStatusCode() == 403){
                    MyApplication.getInstance().beforeExitCurApp(getActivity());
                    return;
                }
                if (result.getStatusCode() != 200){
                    return;
                }
                updateSurplusTime(result,false);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {

            }

        });
    }

    private void updateInfo(){
        VipVo_Entity vipVo_entity = MyApplication.getInstance().getVipVo_entity();
        if (vipVo_entity == null){
            return;
        }
        // A status of 0 shows the expired text; any other value shows the membership end date.
        if (vipVo_entity.getVip_status() == 0){
            tv_huiyuan_time.setText("已过期");
        }else{
            tv_huiyuan_time.setText(DateTimeUtil.transferLongToDate("yyyy-MM-dd",vipVo_entity.getVip_time()));
        }
        // Shows the cached count at once; either network response can overwrite it later.
        textview_dingshi.setText("" + vipVo_entity.getPlay_minuteEx());

        // As in MainActivity.userStateCheck, a test_time later than now means the retest is due.
        if(vipVo_entity.getTest_time() <= new Date().getTime()) {
            textview_chongceshijian.setText(DateTimeUtil.transferLongToDate("yyyy-MM-dd",vipVo_entity.getTest_time()));
        }else{
            textview_chongceshijian.setText("已过期");
        }
    }

    private String getSinglePlayTimesTip(){
        return "温馨提醒:每天总治疗时间为2小时，每次治疗最佳治疗时长30分钟以内。";
    }

    private void RequestPlayLogList(){
        if(MyApplication.getInstance() == null){
            return;
        }
        if(MyApplication.getInstance().getVipVo_entity() == null){
            return;
        }
        RequestParams params = new RequestParams(Constants.HOST + "/api/playLog/list"); //提交到指定服务器
        params.addBodyParameter("vipId", ""+ MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", ""+ MyApplication.getInstance().getToken());

        // Start and end are both today's date, so the query covers today only, first page of up to
        // 10 entries.
        params.addBodyParameter("dtB_", RxTimeTool.getCurTimeString(new SimpleDateFormat("yyyy-MM-dd")));
        params.addBodyParameter("dtE_", RxTimeTool.getCurTimeString(new SimpleDateFormat("yyyy-MM-dd")));
        params.addBodyParameter("pageSize","10");
        params.addBodyParameter("page","1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();
                PlayLogVo_Entity_ResultP result = null;
                try {
                    result = gson.fromJson(s, PlayLogVo_Entity_ResultP.class);
                } catch (Exception e) {
                }

                if(result == null){
                    return;
                }
                if (result.getStatusCode() == 403){
                    MyApplication.getInstance().beforeExitCurApp(getActivity());
                    return;
                }
                if (result.getStatusCode() != 200){
                    return;
                }
                // Each guard stops on a missing result, item array, empty array or null first
                // entry; only the first entry's minutes reach the counter.
                if(result.getResult() == null){
                    return;
                }

                if(result.getResult().getItems() == null){
                    return;
                }
                if(result.getResult().getItems().length <= 0){
                    return;
                }
                if(result.getResult().getItems()[0] == null){
                    return;
                }

                textview_dingshi.setText("" + result.getResult().getItems()[0].getPlay_minuteEx());
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {

            }

        });
    }

    /**
     * Explains camera use before asking for the permission. On "同意" it starts the runtime request,
     * whose grant opens the capture screen with request code 2 and whose denial shows an error
     * toast. The dialog is dismissed right after start(), without waiting for the answer.
     */
    public void ShowDialogSureCancel(){
        CustomDialog.Builder builder=new CustomDialog.Builder(mContext);
        builder.setTitle("相机权限说明");
        builder.setMessage("便于您使用该功能扫描二维码/条形码获取内容信息，拒绝该权限将无法使用扫描功能!");

        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("zhz test","confirm");
                AndPermission.with(getActivity()).runtime().permission("android.permission.CAMERA").rationale(new RuntimeRationale()).onGranted(
                        new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                ActivityJumpManager.toCaptureActivity(getActivity(),2);
                            }
                        }
                ).onDenied(
                        new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                RxToast.error(getActivity(), "拒绝该权限将无法使用扫描功能!", Toast.LENGTH_SHORT, true).show();
                            }
                        }
                ).start();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        CustomDialog dialog = builder.create();
        builder.setMessageGravity();
        // Not cancelable, so back or outside taps cannot close it; one of the two buttons must be
        // chosen.
        dialog.setCancelable(false);
        dialog.show();
    }
}
