/*
 * Tests the secondary screens by opening them the way a user would and comparing the text they
 * show: the personal grid, logout, recharge, sharing, web pages, register and password recovery,
 * QR scanning, the CBT article tabs, the intro slides, reminders, network toasts and permission
 * explanations. texts flattens a view tree into "text|" pieces, so most checks are plain string
 * comparisons. tab swaps in a fresh MainActivity, logging in first when a phone number is given,
 * and next builds whatever screen was last started. The field main always holds the current
 * MainActivity, and it is unregistered from EventBus before it is replaced.
 */
package com.dalralio.yinbiqing;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.ConnectivityManager;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalralio.yinbiqing.activity.*;
import com.google.zxing.*;
import com.journeyapps.barcodescanner.*;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import constants.Constants;

import java.util.*;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

public class ScreensTest extends AppTest {
    MainActivity main;
    Context app = RuntimeEnvironment.getApplication();

    /**
     * Depth-first, each TextView (buttons and edit fields included) contributes its text plus "|",
     * and other leaves contribute nothing; for example a bar title "注册" gives "注册|".
     */
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    static String texts(Activity a) { return texts(a.getWindow().getDecorView()); }

    /**
     * A pre-order search that stops at the first view of the given class; it returns null when
     * none is found.
     */
    static <T> T find(View v, Class<T> c) {
        T t = c.isInstance(v) ? c.cast(v) : null;
        for (int i = 0; t == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) t = find(((ViewGroup) v).getChildAt(i), c);
        return t;
    }

    static String url(Activity a) { return shadowOf(find(a.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl(); }

    static View dialog(int id) { return ShadowDialog.getLatestDialog().findViewById(id); }

    /**
     * Child 0 of the top bar acts as back, child 1 as the title and child 2 as the right-hand
     * action in these tests; v must be an Activity or a View.
     */
    static View bar(Object v, int child) {
        View top = v instanceof Activity ? ((Activity) v).findViewById(R.id.top_view) : ((View) v).findViewById(R.id.top_view);
        return ((ViewGroup) top).getChildAt(child);
    }

    /** Starts the screen that a asked for, as Android would. */
    @SuppressWarnings("unchecked")
    static Activity next(Activity a) throws Exception {
        Intent i = shadowOf(a).getNextStartedActivity();
        // The class is loaded from the started intent, and the screen is built with that intent;
        // if nothing was started, i is null and the test fails here.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    static void click(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Logs in (mobile null: not), starts the app and opens the tab. */
    View tab(String mobile, String password, int tab, String tag) {
        if (mobile != null) assertNull(login(mobile, password));
        if (main != null) EventBus.getDefault().unregister(main);
        main = startMain();
        click(main.findViewById(tab));
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    View my(String mobile, String password) { return tab(mobile, password, R.id.view_index_user, IndexMyFragment.TAG); }

    String grid(View v) throws Exception {
        RecyclerView r = v.findViewById(R.id.recycler);
        String s = "";
        for (int i = 0; i < r.getAdapter().getItemCount(); i++) {
            // Scrolling each position into place first makes sure its view holder exists before it
            // is read.
            r.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            View item = r.findViewHolderForAdapterPosition(i).itemView;
            String name = texts(item);
            click(item);
            // The deregistration item opens a confirm dialog whose positive button ends the
            // process; it adds nothing to the result.
            if (name.equals("注销申请|")) {
                assertEquals("注销提示|", texts(dialog(R.id.dialog_title)));
                assertExits(() -> dialog(R.id.dialog_positive).performClick());
                continue;
            }
            Activity screen = next(main);
            String title = texts(bar(screen, 1));
            // The item's label is used once when the screen's title matches it, and otherwise both
            // are appended.
            s += name.equals(title) ? name : name + title;
            // The greedy ".*=" removes everything up to the last "=", so "...articleId=fuwu" adds
            // "fuwu".
            if (screen instanceof MyWebActivity) s += url(screen).replaceAll(".*=", "");
            if (screen instanceof MyRecordActivity || screen instanceof MyDataActivity)
                assertTrue(texts(screen).contains(MyApplication.getInstance().getVipVo_entity().getNick()));
        }
        return s;
    }

    @Test
    public void personalGridByLoginStateOpensEachScreen() throws Exception {
        // As a guest there are five items, with the web items carrying their article ids.
        String out = "我的设备|用户协议|fuwu隐私政策|yinshi意见反馈|关于我们|";
        assertEquals(out, grid(my(null, null)));
        String in = "个人中心|个人资料|我的订单|我的记录|我的医生|添加测试数据|" + out;
        // Logged in, six more items come first; account 1003 sees the patient item where 1001 sees
        // the doctor item.
        assertEquals(in, grid(my("13800000001", "123456")));
        assertEquals(in.replace("医生", "患者"), grid(my("13900000003", "pass3333")));
    }

    @Test
    public void logoutClearsStoredLoginAndEndsProcess() {
        View v = my("13800000001", "123456");
        click(v.findViewById(R.id.textview_tuichudenglu));
        // Cancelling keeps the login, so the stored VIP id is still 1001.
        click(dialog(R.id.dialog_negative));
        assertEquals("1001", Constants.GET_SPU_VIPID(main));
        click(v.findViewById(R.id.textview_tuichudenglu));
        click(dialog(R.id.dialog_positive));
        // The four values are joined, so the empty result needs each one to be empty.
        assertEquals("", Constants.GET_SPU_VIPTOKEN(main) + Constants.GET_SPU_VIPID(main) + Constants.GET_SPU_PHONE(main) + Constants.GET_SPU_PASSWORD(main));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("加载中"));
        // After the loading dialog, the process must end within 1.5 s.
        assertExits(() -> ShadowLooper.idleMainLooper(1500, MILLISECONDS));
    }

    @Test
    public void expiredMemberRechargeStaysUnpaid() throws Exception {
        View v = my("13800000001", "123456");
        click(v.findViewById(R.id.textView_huiyuanchongzhi));
        Activity pay = next(main);
        // Account 1001's membership is expired, and the recharge screen states it.
        assertTrue(texts(pay).contains("会员到期: 已过期"));
        click(pay.findViewById(R.id.btn_action));
        // The second press ends the payment attempt without paying: the toast, the content text
        // and the member status 0 all show it.
        click(pay.findViewById(R.id.btn_action));
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertEquals("会员到期: 已过期\n支付未完成，会员状态未变", ((TextView) pay.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(0, MyApplication.getInstance().getVipVo_entity().getVip_status());
        click(main.findViewById(R.id.view_index_first));
        click(main.findViewById(R.id.relativelayout_yinyuezhiliao));
        assertEquals("会员已到期，请充值!", ShadowToast.getTextOfLatestToast());
        // The music entry's redirect to recharging is started after up to 500 ms.
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        assertTrue(next(main) instanceof HuiYuanChongZhiActivity);
    }

    @Test
    public void shareNeedsLoginAndWeChat() throws Exception {
        // As a guest, sharing leads to the login screen.
        click(bar(my(null, null), 2));
        assertTrue(next(main) instanceof LoginActivity);
        View share = bar(my("13800000001", "123456"), 2);
        click(share);
        assertEquals("您还没有安装微信，请先安装微信客户端!", ShadowToast.getTextOfLatestToast());
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[] {new Signature("00")};
        // A package named like the WeChat app, with a one-byte signature, makes the app see WeChat
        // as installed.
        shadowOf(main.getPackageManager()).installPackage(wx);
        ShadowToast.reset();
        click(share);
        // With the package present no toast shows; the WeChat SDK's log is then checked.
        assertNull(ShadowToast.getTextOfLatestToast());
        String sdk = "";
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) sdk += l.msg;
        // the stand-in package is not the signed WeChat app: the SDK checks it and returns
        assertTrue(sdk.contains("sendReq failed for wechat app signature check failed"));
    }

    @Test
    public void webScreenLoadsServerPageAndGoesBack() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.tv_yinsizhengce));
        Activity web = next(login);
        assertEquals("隐私政策|", texts(bar(web, 1)));
        assertEquals(Constants.HOST + "/h5/article/read?articleId=yinshi", url(web));
        // A Scanner delimited by "\\A" reads the whole page as one token, so the page text is
        // checked in full.
        assertTrue(new Scanner(new java.net.URL(url(web)).openStream(), "UTF-8").useDelimiter("\\A").next().contains("不向第三方提供"));
        click(bar(web, 0));
        // The back child of the top bar finishes the web screen.
        assertTrue(web.isFinishing());
    }

    @Test
    public void registerAndFindPasswordOpenFromPersonalTabAndLogin() throws Exception {
        View v = my(null, null);
        click(v.findViewById(R.id.textview_register));
        // Register opens straight from the personal tab.
        assertEquals("注册|", texts(bar(next(main), 1)));
        click(v.findViewById(R.id.textview_login));
        Activity login = next(main);
        click(login.findViewById(R.id.textview_register));
        assertTrue(next(login) instanceof RegisterActivity);
        click(login.findViewById(R.id.textview_forgetpass));
        Activity find = next(login);
        assertEquals("找回密码|", texts(bar(find, 1)));
        // The mode extra must equal pwd_formfind; getIntExtra gives 0 when it is missing.
        assertEquals(FindPasswordActivity.pwd_formfind, find.getIntent().getIntExtra("mode", 0));
    }

    @Test
    public void qrScanAsksThenShowsDecodedText() throws Exception {
        // Camera permission is granted up front, so confirming the explanation leads straight to
        // the scanner.
        shadowOf((Application) app).grantPermissions("android.permission.CAMERA");
        click(bar(tab(null, null, R.id.view_index_first, IndexFirstFragment.TAG), 2));
        assertEquals("相机权限说明|", texts(dialog(R.id.dialog_title)));
        click(dialog(R.id.dialog_positive));
        waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        // The scanner is started for a result with request code 2.
        assertEquals(2, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        Activity scan = next(main);
        // what the decoder thread sends for a decoded frame (Robolectric's camera gives no frames)
        java.lang.reflect.Field f = BarcodeView.class.getDeclaredField("resultHandler");
        // The private resultHandler of the BarcodeView is taken by reflection so that a
        // decode-success message can be posted to it.
        f.setAccessible(true);
        Result qr = new Result("http://example.invalid/qr", null, null, BarcodeFormat.QR_CODE);
        ((android.os.Handler) f.get(find(scan.getWindow().getDecorView(), BarcodeView.class)))
                .obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded, new BarcodeResult(qr, null)).sendToTarget();
        ShadowLooper.idleMainLooper();
        // The decoded text is shown on the scan screen, together with the success toast.
        assertEquals("http://example.invalid/qr", ((TextView) scan.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("扫描成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cbtTabsSwitchArticlePages() {
        View v = tab(null, null, R.id.view_index_cbt, IndexCBTFragment.TAG);
        ViewPager pager = v.findViewById(R.id.computer_viewpager);
        // Two tabs, whose labels are joined in order.
        assertEquals("耳鸣认知|行为治疗|", texts(v.findViewById(R.id.view_table_1)) + texts(v.findViewById(R.id.view_table_2)));
        click(v.findViewById(R.id.view_table_2));
        assertEquals(1, pager.getCurrentItem());
        // Only the selected tab's underline is visible.
        assertEquals(View.INVISIBLE, v.findViewById(R.id.table_line_1).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.table_line_2).getVisibility());
        click(v.findViewById(R.id.view_table_1));
        assertEquals(0, pager.getCurrentItem());
        String urls = "";
        Fragment cbt = main.getSupportFragmentManager().findFragmentByTag(IndexCBTFragment.TAG);
        // The child fragments' last URLs are stripped to their article ids and joined in fragment
        // order.
        for (Fragment f : cbt.getChildFragmentManager().getFragments())
            urls += shadowOf((WebView) f.getView()).getLastLoadedUrl().replaceAll(".*=", "");
        assertEquals("emrzxwzl", urls);
        main.getSupportFragmentManager().beginTransaction().detach(cbt).commitNow();
        // Detaching and attaching the fragment rebuilds its view, and the rebuilt pager must hold
        // two pages again.
        main.getSupportFragmentManager().beginTransaction().attach(cbt).commitNow(); // its view is made again
        assertEquals(2, ((ViewPager) cbt.getView().findViewById(R.id.computer_viewpager)).getAdapter().getCount());
    }

    @Test
    public void introSlidesMoveTheDots() throws Exception {
        // getActivityInfo throws if the intro screen is not declared in the manifest, so the test
        // stops early in that case.
        app.getPackageManager().getActivityInfo(new ComponentName(app, IntroduceActivity.class), 0);
        Activity intro = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        View pages = intro.findViewById(R.id.ScrollLayout);
        String seen = "";
        // 0 takes no swipe, -1 swipes left to the next slide and 1 swipes back.
        for (int dir : new int[] {0, -1, -1, -1, 1}) {
            long t = android.os.SystemClock.uptimeMillis();
            float x = 160, dx = dir * 100;
            if (dir != 0) for (int a : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
                pages.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, a, x += a == MotionEvent.ACTION_MOVE ? dx / 2 : 0, 100, 0));
            ShadowLooper.idleMainLooper(1000, MILLISECONDS);
            // The call finishes the snap scroll so that the dots show the settled page.
            pages.computeScroll(); // the next frame ends the snap
            for (int id : new int[] {R.id.iv_point1, R.id.iv_point2, R.id.iv_point3})
                seen += shadowOf(((ImageView) intro.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.page_sign_1 ? "1" : "2";
            seen += ";";
        }
        assertEquals("122;212;221;221;212;", seen);
    }

    @Test
    public void storedRemindersAreArmedDailyAndNotify() {
        // Three stored times, one of which cannot be parsed and must not be armed.
        app.getSharedPreferences("remind", 0).edit().putString("times", "08:00,bad,20:30").commit();
        startMain();
        ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Set<String> when = new TreeSet<>();
        for (ShadowAlarmManager.ScheduledAlarm a : am.getScheduledAlarms()) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(a.getTriggerAtMs());
            // Each alarm is written as hour:minute/interval, without zero padding, so 08:00
            // becomes "8:0".
            when.add(c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + "/" + a.getIntervalMs());
        }
        // The TreeSet sorts the strings, which puts "20:30" before "8:0"; each alarm repeats every
        // 86400000 ms, once a day.
        assertEquals("[20:30/86400000, 8:0/86400000]", when.toString());
        // Firing an alarm must post the reminder notification.
        am.fireAlarm(am.getScheduledAlarms().get(0));
        ShadowLooper.idleMainLooper();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("治疗提醒", n.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void networkLostAndBackAreToasted() {
        ConnectivityManager cm = (ConnectivityManager) startMain().getSystemService(Context.CONNECTIVITY_SERVICE);
        // MainActivity registers exactly one network callback, and it is driven directly.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            cb.onLost(cm.getActiveNetwork());
            assertEquals("连接丢失,请检测网络!", ShadowToast.getTextOfLatestToast());
            cb.onAvailable(cm.getActiveNetwork());
            assertEquals("已接入网络!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void rationaleNamesPermissionsAndResumesOrCancels() {
        click(bar(tab(null, null, R.id.view_index_first, IndexFirstFragment.TAG), 2));
        // Marking the camera permission as needing an explanation makes the library show its
        // explanation dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Permission.CAMERA, true); // denied before
        click(dialog(R.id.dialog_positive));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog lists the permission names one per line after the message.
        assertTrue(shadowOf(d).getMessage().toString().endsWith("\nCamera"));
        // Cancelling ends the request with the scanning-unavailable toast.
        click(d.getButton(AlertDialog.BUTTON_NEGATIVE));
        waitUntil(() -> "拒绝该权限将无法使用扫描功能!".equals(ShadowToast.getTextOfLatestToast()));
        // continue resumes the request, which then asks the system (not hosted by Robolectric)
        StringBuilder did = new StringBuilder();
        // Called directly with two permissions, the message must list both names, and the positive
        // button must call execute.
        new RuntimeRationale().showRationale(main, Arrays.asList(Permission.CAMERA, Permission.RECORD_AUDIO), new RequestExecutor() {
            public void execute() { did.append("go"); }
            public void cancel() { did.append("cancel"); }
        });
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d).getMessage().toString().endsWith("\nCamera\nMicrophone"));
        click(d.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("go", did.toString());
    }
}
