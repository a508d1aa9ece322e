/*
 * Builds the personal-center tab. It has a header that switches between a guest view (login and
 * register links) and a profile view (avatar, nickname, phone), plus a four-column grid of menu
 * tiles. initView runs from onViewCreated; it wires listeners, sizes the header and attaches
 * ImgAdapter to designList. onResume then calls updateInfo, which rebuilds designList from the
 * login state and the VipVo_Entity held by MyApplication. Each tile's drawable id decides which
 * screen or dialog its click opens. Confirming logout and confirming the account-closing notice
 * both end the process with System.exit.
 */
package com.dalralio.yinbiqing.activity;

import Bean.MusicVo_Entity;
import Bean.MyFragment_Grid_Entity;
import Bean.VipVo_Entity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalralio.yinbiqing.ActivityJumpManager;
import com.dalralio.yinbiqing.MyApplication;
import com.dalralio.yinbiqing.R;
import com.dalralio.yinbiqing.activity.base.BaseFragment;
import com.dalralio.yinbiqing.dialog.CustomDialog;
import com.dalralio.yinbiqing.service.MusicService;
import com.dalralio.yinbiqing.utils.LocalDisplay;
import com.dalralio.yinbiqing.utils.StringUtils;
import com.dalralio.yinbiqing.widget.TopBarView;
import com.dalralio.yinbiqing.wxapi.WechatShareManager;
import com.tamsiree.rxkit.RxFileTool;
import com.tamsiree.rxkit.RxSPTool;
import com.tamsiree.rxkit.view.RxToast;

import constants.Constants;
import constants.MACRO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.index_my_fragment)
public class IndexMyFragment extends BaseFragment {

    public static String TAG = IndexMyFragment.class.getSimpleName();

    /**
     * Creates the fragment with an empty arguments Bundle; nothing in this class reads those
     * arguments back.
     */
    public static IndexMyFragment newInstance() {

        Bundle args = new Bundle();

        IndexMyFragment fragment = new IndexMyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @ViewInject(R.id.top_view)
    private TopBarView top_bar;

    @ViewInject(R.id.textview_tuichudenglu)
    private TextView textview_tuichudenglu;

    @ViewInject(R.id.recycler)
    private RecyclerView recyclerView;

    @ViewInject(R.id.imageView_head)
    private ImageView imageView_head;

    @ViewInject(R.id.textview_name)
    private TextView textview_name;

    @ViewInject(R.id.textview_phone)
    private TextView textview_phone;

    @ViewInject(R.id.relativeLayout_topbar)
    private RelativeLayout relativeLayout_topbar;

    @ViewInject(R.id.imageView_head1)
    private ImageView imageView_head1;

    @ViewInject(R.id.textView_huiyuanchongzhi)
    private TextView textView_huiyuanchongzhi;

    @ViewInject(R.id.linearLayout_userinfo)
    private LinearLayout linearLayout_userinfo;

    /**
     * ImgAdapter holds this same list object, so updateInfo must clear and refill it in place.
     * Assigning a new list to this field would leave the adapter showing the old one.
     */
    private List<MyFragment_Grid_Entity> designList = new ArrayList<>();
    /**
     * Stays null until initView runs. updateInfo treats null as the sign that the views are not
     * yet wired and returns early.
     */
    private ImgAdapter adapter = null;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView is called here rather than earlier because it uses getView(), which only
        // returns the root view once onCreateView has returned.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume so the grid and header reflect a login or logout done in another
        // activity, such as the login screen opened from this tab.
        updateInfo();
    }

    /**
     * Listener shared by the header views, dispatching on the clicked view's id. The profile
     * avatar opens the profile screen with the value 25, the logout text asks for confirmation,
     * and the recharge text opens the membership recharge screen.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id){
                case R.id.imageView_head1:
                    ActivityJumpManager.toMyDataActivity(getActivity(), 25);
                    break;
                case R.id.textview_tuichudenglu:
                    showOutLoginDialog();
                    break;
                case R.id.textView_huiyuanchongzhi:
                    ActivityJumpManager.toHuiYuanChongZhiActivity(getActivity());
                    break;

            }

        }
    };
    /**
     * Assigned in initView, so toShare depends on initView having run first.
     */
    private WechatShareManager mShareManager;

    private void initView() {

        top_bar.setTitle("个人中心");
        top_bar.setBackgroundColor(getResources().getColor(R.color.app_maincolor));

        // The right-hand icon is a 25dp square, right-aligned and vertically centred with a 10dp
        // right margin. While INVISIBLE it keeps its space in the bar but receives no taps, so the
        // share listener below only fires once something makes the icon visible.
        int wd = LocalDisplay.dip2px(mContext,25);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(wd, wd);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.rightMargin = LocalDisplay.dip2px(mContext,10);
        top_bar.getIv_right().setVisibility(View.INVISIBLE);
        top_bar.getIv_right().setLayoutParams(lp);

        top_bar.getIv_right().setImageResource(R.drawable.nav_bar_share2);
        top_bar.setRightImgVListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guests are sent to the login screen (with the value 0) instead of sharing; only
                // a logged-in user reaches toShare.
                if(!MyApplication.getInstance().isLogin()){
                    ActivityJumpManager.toLoginActivity(getActivity(),0);
                }else{
                    toShare();
                }
            }
        });
        imageView_head.setOnClickListener(clickListener);
        imageView_head1.setOnClickListener(clickListener);
        textview_tuichudenglu.setOnClickListener(clickListener);
        textView_huiyuanchongzhi.setOnClickListener(clickListener);

        // The register and login links are looked up from the root view rather than injected. They
        // sit in the guest header that updateInfo shows when there is no VipVo_Entity.
        getView().findViewById(R.id.textview_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityJumpManager.toRegisterActivity(getActivity());
            }
        });
        getView().findViewById(R.id.textview_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityJumpManager.toLoginActivity(getActivity(),0);
            }
        });


        // Header height is a quarter of the screen height after subtracting 100dp. For example, on
        // a 1920px-tall screen where dip2px gives 300px for 100dp, h = (1920 - 300) / 4 = 405px.
        int h;
        h = LocalDisplay.SCREEN_HEIGHT_PIXELS;
        h-=LocalDisplay.dip2px(getActivity(),100);
        h/=4;
        // The width matches the parent. The -2dp top margin below pulls the block up so it
        // overlaps the bottom of the top bar by 2dp.
        RelativeLayout.LayoutParams lp_top = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,h);
        lp_top.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp_top.addRule(RelativeLayout.BELOW,R.id.top_view);
        lp_top.setMargins(0,LocalDisplay.dip2px(mContext,-2),0,0);
        relativeLayout_topbar.setLayoutParams(lp_top);


        mShareManager = WechatShareManager.getInstance(mContext);

        //设置4列的grid布局管理器
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        //给RecyclerView设置布局管理器
        recyclerView.setLayoutManager(gridLayoutManager);

        // The adapter receives the fragment's own designList, which is still empty here. The first
        // fill happens in updateInfo during onResume.
        adapter = new ImgAdapter(designList, getActivity());
        //设置适配器
        recyclerView.setAdapter(adapter);
    }

    /**
     * Scans every installed package (flags 0) for one whose name exactly equals the fixed string,
     * and returns false if the list is null or has no match. On Android 11 and later the list only
     * contains packages visible to this app under its manifest queries.
     */
    public static boolean isWeixinAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds a fixed promotional text with a download link appended and wraps it through
     * getShareContentText, casting the result to ShareContentText. It then hands this to
     * shareByWebchat with the mode value 0. If the package check fails, it shows an error toast
     * instead.
     */
    public void toShare() {
        if(isWeixinAvailable(mContext)){
            MyApplication.getInstance().getVipVo_entity().getNick();

            String shareContent = "【音必清耳鸣】音必清耳鸣是国际领先的耳鸣综合康复方案，由清华大学博士团队和耳鸣专家联合开发。音必清耳鸣是全球首款基于互联网的耳鸣个体化声治疗+耳鸣认知行为治疗+迷走神经微电流刺激为一体的耳鸣综合康复方案。邀请您现在加入，保护听力，改善耳鸣，即刻下载更有免费的专业听力测试和免费认知行为治疗指导，千万不要错过！";

            shareContent += "下载链接http://d.firim.info/3rnm（下载注册链接）";

            WechatShareManager.ShareContentText shareContentText = (WechatShareManager.ShareContentText) mShareManager.getShareContentText(shareContent);
            mShareManager.shareByWebchat(shareContentText, 0);
        }
        else{
            RxToast.error(getActivity(),"您还没有安装微信，请先安装微信客户端!",Toast.LENGTH_SHORT,true).show();
        }
    }

    /**
     * Rebuilds the grid and the header from the current state in MyApplication. The tile order
     * added below is the on-screen order, filled left to right in rows of four.
     */
    private void updateInfo(){
        if(adapter == null){
            return;
        }
        designList.clear();

        // notifyDataSetChanged only schedules a rebind, which happens on a later layout pass after
        // this method has refilled the list. The one call therefore covers both the clear and the
        // additions below.
        adapter.notifyDataSetChanged();


        // Logout is hidden by default and made visible only inside the logged-in branch, so guests
        // never see it.
        textview_tuichudenglu.setVisibility(View.GONE);

        boolean isLogin = MyApplication.getInstance().isLogin();

        // A logged-in user gets six extra tiles before the five shared ones, eleven in all, which
        // is three rows in the four-column grid. A guest gets only the five shared tiles, filling
        // one row and one cell of the next.
        if(isLogin){
            designList.add(new MyFragment_Grid_Entity("个人中心",R.drawable.personal_center_geren));
            designList.add(new MyFragment_Grid_Entity("我的订单",R.drawable.personal_center_order));
            designList.add(new MyFragment_Grid_Entity("我的记录",R.drawable.personal_center_prescription));


            // A type of exactly 1 shows the "my doctor" tile; any other type shows the "my
            // patients" tile instead, so exactly one of the two appears.
            if(MyApplication.getInstance().getVipVo_entity().getType() ==  1){
                designList.add(new MyFragment_Grid_Entity("我的医生",R.drawable.personal_center_doctor));

            }else{
                designList.add(new MyFragment_Grid_Entity("我的患者",R.drawable.personal_center_patient));
            }

            designList.add(new MyFragment_Grid_Entity("添加测试数据",R.drawable.personal_center_addtest));
            textview_tuichudenglu.setVisibility(View.VISIBLE);
            designList.add(new MyFragment_Grid_Entity("注销申请",R.drawable.personal_center_zhuxiaoshenqing));

        }

        // These five tiles are appended for every user, after any logged-in tiles, so for a
        // logged-in user they start at grid position 6.
        designList.add(new MyFragment_Grid_Entity("我的设备",R.drawable.personal_center_mydevices));
        designList.add(new MyFragment_Grid_Entity("用户协议",R.drawable.yonghuxieyi));
        designList.add(new MyFragment_Grid_Entity("隐私政策",R.drawable.yinsizhengce));
        designList.add(new MyFragment_Grid_Entity("意见反馈",R.drawable.personal_center_feedback));
        designList.add(new MyFragment_Grid_Entity("关于我们",R.drawable.personal_center_about_us));



        // Which header is shown depends on whether a VipVo_Entity exists, not on isLogin. With no
        // entity, the guest view is shown and the method returns before loading an avatar or text.
        VipVo_Entity vipVo_entity = MyApplication.getInstance().getVipVo_entity();
        if(vipVo_entity == null) {
            imageView_head.setVisibility(View.VISIBLE);
            linearLayout_userinfo.setVisibility(View.VISIBLE);
            imageView_head1.setVisibility(View.GONE);
            textview_name.setVisibility(View.GONE);
            textview_phone.setVisibility(View.GONE);
            textView_huiyuanchongzhi.setVisibility(View.GONE);
            return;
        }
        imageView_head.setVisibility(View.GONE);
        linearLayout_userinfo.setVisibility(View.GONE);
        imageView_head1.setVisibility(View.VISIBLE);
        textview_name.setVisibility(View.VISIBLE);
        textview_phone.setVisibility(View.VISIBLE);
        textView_huiyuanchongzhi.setVisibility(View.VISIBLE);


        // The avatar is loaded only when StringUtils.isNull does not report the icon as absent.
        // Otherwise imageView_head1 keeps whatever it showed before. The load is circular and
        // cropped, with wd_head shown while loading and on failure.
        if (!StringUtils.isNull(vipVo_entity.getIcon())) {
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setRadius(LocalDisplay.dp2px(25))//ImageView圆角半径
                    .setCircular(true)
                    .setCrop(true)// 如果ImageView的大小不是定义为wrap_content, 不要crop.
                    .setLoadingDrawableId(R.drawable.wd_head)//加载中默认显示图片
                    .setFailureDrawableId(R.drawable.wd_head)//加载失败后默认显示图片
                    .build();
            x.image().bind(imageView_head1, vipVo_entity.getIcon(), imageOptions);
        }

        textview_name.setText(StringUtils.getStringValueEx(vipVo_entity.getNick()));
        textview_phone.setText(StringUtils.getStringValueEx(vipVo_entity.getMobile()));
    }


    /**
     * Shows a confirmation; only the buttons close it, because it is not cancelable. On confirm,
     * work moves off the main thread: it opens the database from MyApplication's config, deletes
     * every MusicVo_Entity row, and clears the xUtils folder under Constants.SDCARD. It then posts
     * back to show a toast and empty the music service's playlist.
     */
    private void showClearCacheDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("是否清除缓存?");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //清空数据

                        x.task().run(new Runnable() {
                            @Override
                            public void run() {
                                DbManager dbManager = null;
                                try {
                                    // If the database cannot be opened, the task stops here. The
                                    // file cache is not cleared, no toast appears and the playlist
                                    // is left as is.
                                    dbManager = x.getDb(MyApplication.getInstance().getDaoConfig());
                                } catch (DbException e) {
                                    e.printStackTrace();
                                    return;
                                }

                                try {
                                    // A failed delete is only logged, and the cache folder is
                                    // still cleaned afterwards.
                                    dbManager.delete(MusicVo_Entity.class);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }

                                //清除图片缓存
                                File file = new File(Constants.SDCARD+"/xUtils/");
                                RxFileTool.cleanCustomCache(file);

                                // The toast and playlist change run through x.task().post, which
                                // runs them on the main thread rather than the background thread
                                // doing the deletions.
                                x.task().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        RxToast.success(getActivity(),"清空完毕!",Toast.LENGTH_SHORT,true).show();
                                        MusicService musicService = MyApplication.getInstance().getplayService();
                                        // With no running music service there is no playlist to
                                        // clear, so only the toast appears.
                                        if(musicService == null){
                                            return;
                                        }
                                        if(musicService.Getplaylist()!=null){
                                            musicService.Getplaylist().clear();
                                        }
                                    }
                                });
                            }
                        });

                    }
                });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        CustomDialog dialog = builder.create();
        builder.setMessageGravity();
        // Not cancelable, so the back key or a tap outside does not close it; only the two buttons
        // do.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * On confirm, removes the four saved preference keys for phone, password, VIP id and token. It
     * then shows a progress indicator and, 1500ms later, hides it and ends the process. The next
     * launch starts without the stored credentials, and the in-memory state in MyApplication ends
     * with the process.
     */
    private void showOutLoginDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("确定退出当前应用吗!");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        RxSPTool.remove(getActivity(), "SPU_PHONE");
                        RxSPTool.remove(getActivity(), "SPU_PASSWORD");
                        RxSPTool.remove(getActivity(), "SPU_VIP_ID");
                        RxSPTool.remove(getActivity(), "SPU_VIP_TOKEN");

                        showProgress();
                        // new Handler() binds to the looper of the current thread, which is the
                        // main thread because dialog button callbacks run there. The delayed exit
                        // therefore runs on the main thread too.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                hideProgress();
                                System.exit(0);
                            }
                        }, 1500);
                    }
                });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        CustomDialog dialog = builder.create();
        builder.setMessageGravity();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Adapter for the menu grid. It reads the fragment's designList by reference and maps each
     * entry to an icon and label, with a click action chosen by the entry's drawable id.
     */
    private class ImgAdapter extends RecyclerView.Adapter<ImgAdapter.ViewHolder> {

        //定义一个RecyclerView的子项类

        class ViewHolder extends RecyclerView.ViewHolder {

            View view;

            ImageView imageView;

            TextView name;

            public ViewHolder(View itemView) {

                super(itemView);

                // The whole item view is kept so onBindViewHolder can attach the click listener to
                // the entire tile, not just the icon or label.
                view = itemView;

                imageView = itemView.findViewById(R.id.img);
                name = itemView.findViewById(R.id.name);
            }
        }

        /**
         * The same list object as the fragment's designList, so the fragment's clear and add calls
         * are what change the items shown here.
         */
        private List<MyFragment_Grid_Entity> designList;

        Activity activity;

        //构造器
        public ImgAdapter(List<MyFragment_Grid_Entity> designList, Activity activity) {

            this.designList = designList;

            this.activity = activity;
        }


        //创建适配器对象，即实例化
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated with attachToRoot false because RecyclerView attaches item views itself;
            // the parent is passed only so the layout params of the item layout apply.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_my_fragment_grid_item, parent, false);

            return new ViewHolder(view);
        }


        //给子项绑定图标、名称和点击事件
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // design is captured by the click listener below, so each tile's listener acts on the
            // entity bound at that moment. Rebinding a recycled holder replaces the listener with
            // one for the new entity.
            MyFragment_Grid_Entity design = designList.get(position);

            holder.imageView.setImageResource(design.getImgId());

            // The empty-string concatenation turns the name into a String, so a null name would
            // show as the text "null".
            holder.name.setText(""+design.getName());

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The action is chosen by the tile's drawable id, not by its position or
                    // label. Two tiles sharing an icon would open the same screen, and changing a
                    // tile's icon also means changing its case here.
                    switch (design.getImgId()){
                        case R.id.imageView_head1:
                        case R.drawable.personal_center_geren:
                            ActivityJumpManager.toMyDataActivity(getActivity(), 25);
                            break;
                        case R.drawable.yonghuxieyi:
                            //用户协议
                            ActivityJumpManager.toMyWebActivity(getActivity(), Constants.HOST + "/h5/article/read?articleId=fuwu","用户协议",0);
                            break;
                        case R.drawable.personal_center_about_us:
                            //关于我们
                            ActivityJumpManager.toAboutUs(getActivity());
                            break;
                        case R.drawable.yinsizhengce:
                            //隐私政策
                            ActivityJumpManager.toMyWebActivity(getActivity(), Constants.HOST + "/h5/article/read?articleId=yinshi","隐私政策",0);
                            break;
                        case R.drawable.personal_center_doctor:
                            // Each Intent case starts its screen and then applies the same slide
                            // animation (in from the right, out to the left).
                            // overridePendingTransition must follow startActivity to affect that
                            // transition.
                            Intent intent = new Intent(getActivity(), MyDoctorListActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                            break;
                        case R.drawable.personal_center_patient:
                            Intent intent1 = new Intent(getActivity(), PatientsSearchActivity.class);
                            startActivity(intent1);
                            getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                            break;
                        case R.drawable.personal_center_mydevices:
                            // The devices tile opens the MainActivity class from the
                            // com.inuker.bluetooth package rather than one from this app's
                            // activity package.
                            Intent intent2 = new Intent(getActivity(), com.inuker.bluetooth.MainActivity.class);
                            startActivity(intent2);
                            getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                            break;
                        case R.drawable.personal_center_feedback:
                            Intent intent3 = new Intent(getActivity(), FeedBackActivity.class);
                            startActivity(intent3);
                            getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                            break;
                        case R.drawable.personal_center_addtest:
                            Intent intent4 = new Intent(getActivity(),EarInputDataActivity.class);
                            startActivity(intent4);
                            getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                            break;
                        case R.id.textView_huiyuanchongzhi:
                            ActivityJumpManager.toHuiYuanChongZhiActivity(getActivity());
                            break;
                        case R.id.textview_tuichudenglu:
                            showOutLoginDialog();
                            break;
                        // Account-closing tile, shown only to logged-in users. It opens a
                        // non-cancelable notice; confirming dismisses it and ends the process with
                        // System.exit(0), and nothing else happens in that handler.
                        case R.drawable.personal_center_zhuxiaoshenqing:

                            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                            builder.setTitle("注销提示");

                            String msg = "   注销帐号的行为是不可逆的行为，当你注销帐号后，我们将删除有关你的相关信息或进行匿名化处理，但法律法规及相关国家标准另有规定的除外。我们将会在收到你的申请后及时进行处理（15个工作日内）。也可以发送邮件到support@mail.example及时注销";
                            builder.setMessage(msg);
                            builder.setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            System.exit(0);
                                        }
                                    });
                            builder.setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            CustomDialog dialog = builder.create();
                            builder.setMessageGravity();
                            dialog.setCancelable(false);
                            dialog.show();
                            break;
                        case R.drawable.personal_center_prescription:
                            Intent intent5 = new Intent(getActivity(), MyRecordActivity.class);
                            Bundle bundle = new Bundle();
                            // The current VipVo_Entity is passed to the records screen as a
                            // Serializable under the MACRO.NORMAL_OBJ key. This tile is only added
                            // in updateInfo's logged-in branch.
                            bundle.putSerializable(MACRO.NORMAL_OBJ, MyApplication.getInstance().getVipVo_entity());
                            intent5.putExtras(bundle);

                            startActivity(intent5);
                            getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                            break;
                        case R.drawable.personal_center_order:
                            Intent intent5_1= new Intent(getActivity(), MyOrderListActivity.class);

                            startActivity(intent5_1);
                            getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                            break;

                    }

                }
            });
        }

        //获取子项的数量
        @Override
        public int getItemCount() {

            // Reads the live size of the shared list, so after updateInfo refills it the count
            // matches once the scheduled rebind runs.
            return designList.size();
        }
    }

}
