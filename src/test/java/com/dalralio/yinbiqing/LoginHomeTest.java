/*
 * Tests the login flow and the home and personal screens of the app by driving real activities
 * under Robolectric against the test server at Constants.HOST. The static helpers build on each
 * other: text reads a label from an activity or dialog, opens clicks a view and checks which
 * screen was started, and tapLogin and submit fill the login form, agree to the storage notice and
 * wait for either a finished screen or a new toast. post sends form requests to the same server
 * outside the app, to change server state behind the app's back. The tests then check stored
 * preferences, the member held by the MyApplication singleton, and the toasts and screens that
 * follow.
 */
package com.dalralio.yinbiqing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralio.yinbiqing.activity.*;
import com.yanzhenjie.permission.bridge.BridgeActivity;
import com.yanzhenjie.permission.bridge.BridgeService;

import Delegate.NormalCallback;
import constants.Constants;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class LoginHomeTest extends AppTest {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000 = 86400000), used to set member expiry and
     * retest times relative to now.
     */
    static final long DAY = 86400000L;
    /**
     * The three home-tab entries whose target screen depends on login and member state; MUSIC is
     * also the entry that music() taps.
     */
    static final int MUSIC = R.id.relativelayout_yinyuezhiliao, TEST = R.id.relativelayout_ermingceshi,
            EVAL = R.id.relativelayout_ermingpinggu;

    /**
     * Tests read the logged-in member, token and VIP id through this singleton rather than through
     * preferences alone.
     */
    static MyApplication app() { return MyApplication.getInstance(); }

    /**
     * An Activity is read through its window's decor view; any other argument is cast to Dialog,
     * so passing a View here throws ClassCastException, and the id must belong to a TextView.
     */
    static String text(Object v, int id) {
        View root = v instanceof Activity ? ((Activity) v).getWindow().getDecorView() : ((Dialog) v).getWindow().getDecorView();
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper lets work posted by the click run before the started intent is taken;
     * if nothing was started, i is null and the test fails there. The intent is returned so a
     * caller can build the target screen from it.
     */
    static Intent opens(Activity a, int id, Class<?> screen) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Another device (or a broken reply) reaches the server directly. */
    static String post(String path, String form) throws IOException {
        // setDoOutput turns the request into a POST with the form as its body; getInputStream
        // throws IOException on an error status, so the calling test fails instead of reading an
        // error page.
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.HOST + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    LoginActivity loginScreen() {
        // The storage permissions are granted before the personal tab is opened, and the login
        // screen is built from the intent that MainActivity actually started, so it gets the same
        // extras as on a device.
        MainActivity m = startMain();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        m.findViewById(R.id.view_index_user).performClick();
        ShadowLooper.idleMainLooper();
        return Robolectric.buildActivity(LoginActivity.class, opens(m, R.id.textview_login, LoginActivity.class)).setup().get();
    }

    /** Fills the form, taps login and agrees to the storage notice; returns the toast count before. */
    static int tapLogin(LoginActivity la, String phone, String pwd) {
        ((EditText) la.findViewById(R.id.ed_user)).setText(phone);
        ((EditText) la.findViewById(R.id.ed_pwd)).setText(pwd);
        // The count is taken before the click so that submit can tell a toast caused by this login
        // from any earlier one.
        int n = ShadowToast.shownToastCount();
        la.findViewById(R.id.textview_login).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // tapLogin only works once the agreement box is ticked: the title check fails if a toast
        // appears instead of the storage notice.
        assertEquals("存储权限说明", text(d, R.id.dialog_title));
        // The positive button lets the login request go ahead.
        d.findViewById(R.id.dialog_positive).performClick();
        return n;
    }

    /** tapLogin, then waits for the answer; returns the new toast or null. */
    static String submit(LoginActivity la, String phone, String pwd) {
        int n = tapLogin(la, phone, pwd);
        // A successful login finishes the screen, and a rejected one shows a toast, so either
        // condition ends the wait.
        waitUntil(() -> la.isFinishing() || ShadowToast.shownToastCount() > n);
        // Null means the screen finished with no toast; for example an empty phone number returns
        // the phone prompt's text instead.
        return ShadowToast.shownToastCount() > n ? ShadowToast.getTextOfLatestToast() : null;
    }

    @Test
    public void loginScreenLogsIn() {
        LoginActivity la = loginScreen();
        // The first tap comes before the agreement box is ticked, so it only raises the agreement
        // toast; v_tongyixieyi ticks it.
        la.findViewById(R.id.textview_login).performClick();
        assertEquals("请认真阅读并同意《用户协议》和《隐私政策》!", ShadowToast.getTextOfLatestToast());
        la.findViewById(R.id.v_tongyixieyi).performClick();
        assertEquals("请输入手机号码!", submit(la, "", ""));
        assertEquals("请输入你的密码!", submit(la, "13800000001", ""));
        // A null result is a finished screen; the stored phone, password, the VIP id 1001 sent by
        // the server and the member's token are then checked.
        assertNull(submit(la, "13800000001", "123456"));
        Context c = la.getApplicationContext();
        assertEquals("13800000001", Constants.GET_SPU_PHONE(c));
        assertEquals("123456", Constants.GET_SPU_PASSWORD(c));
        assertEquals("1001", Constants.GET_SPU_VIPID(c));
        assertEquals(app().getVipVo_entity().getToken(), Constants.GET_SPU_VIPTOKEN(c));
        assertTrue(app().isLogin());
    }

    @Test
    public void freshInstallAsksForStorageThroughTheBridge() {
        // Robolectric does not bind services by itself, so the bridge service that the manifest
        // declares under the action "<package>.andpermission.bridge" is looked up and its binder
        // is handed to bindService for that component.
        Application a = RuntimeEnvironment.getApplication();
        // the system's part: the bridge that the manifest declares is bound, then its activity asks
        ResolveInfo bound = a.getPackageManager().resolveService(new Intent(a.getPackageName() + ".andpermission.bridge")
                .setPackage(a.getPackageName()), 0);
        shadowOf(a).setComponentNameAndServiceForBindService(
                new ComponentName(a, bound.serviceInfo.name), Robolectric.setupService(BridgeService.class).onBind(null));
        // Each run is {phone, password, expected VIP id}; the account expecting 1001 grants the
        // permission and the other one denies it.
        for (String[] run : new String[][] {{"13800000002", "abc12345", "1002"}, {"13800000001", "123456", "1001"}}) {
            boolean grant = run[2].equals("1001");
            // A fresh LoginActivity, built without the permissions, so the permission library has
            // to ask through its bridge.
            LoginActivity la = Robolectric.buildActivity(LoginActivity.class).setup().get();
            la.findViewById(R.id.v_tongyixieyi).performClick();
            int n = tapLogin(la, run[0], run[1]);
            waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
            // The bridge activity is built from the intent the library started, and its requested
            // permissions are read back.
            Activity bridge = Robolectric.buildActivity(BridgeActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
            ShadowActivity.PermissionsRequest r = shadowOf(bridge).getLastRequestedPermission();
            shadowOf(a).clearNextStartedActivities(); // the system's dialog
            assertTrue(Arrays.asList(r.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            // The grant is also recorded in the shadow application so that later permission checks
            // see it.
            if (grant) shadowOf(a).grantPermissions(r.requestedPermissions);
            int[] results = new int[r.requestedPermissions.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            // Results are delivered to the bridge as the system would deliver them, all granted or
            // all denied.
            bridge.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
            // The login finishes in both runs; a denial only adds the warning toast, and the VIP
            // id is stored either way.
            waitUntil(la::isFinishing);
            assertEquals(grant ? null : "存储权限被拒绝后，部分功能将无法使用！",
                    ShadowToast.shownToastCount() > n ? ShadowToast.getTextOfLatestToast() : null);
            assertEquals(run[2], Constants.GET_SPU_VIPID(a));
        }
    }

    @Test
    public void resumeLogsInAgainWithTheStoredPair() {
        // A stored phone, password, id and an "old" token make the app count as logged in before
        // any request is made.
        Context c = app();
        Constants.SET_SPU_PHONE(c, "13900000003");
        Constants.SET_SPU_PASSWORD(c, "pass3333");
        Constants.SET_SPU_VIPID(c, "1003");
        Constants.SET_SPU_VIPTOKEN(c, "old");
        assertTrue(app().isLogin());
        assertEquals("old", app().getToken());
        startMain();
        // Starting MainActivity logs in again with the stored pair; the wait ends once the
        // server's member has been loaded.
        waitUntil(() -> app().getVipVo_entity() != null);
        // With the stored token emptied, getToken must still return the token of the reloaded
        // member, not the "old" one.
        Constants.SET_SPU_VIPTOKEN(c, "");
        assertEquals(app().getVipVo_entity().getToken(), app().getToken());
        assertEquals("1003", app().getVipId());
    }

    @Test
    public void vipInfoRefreshesTheMember() {
        login("13800000002", "abc12345");
        // Two passes: an expiry 30 days ahead, then one a second in the past.
        for (long end : new long[] {System.currentTimeMillis() + 30 * DAY, System.currentTimeMillis() - 1000}) {
            server.markPaid("13800000002", end); // paid, then a membership that has run out
            // A one-element array, because the anonymous callback can only write to an effectively
            // final variable; Fail leaves it false.
            boolean[] ok = {false};
            app().RequestVipInfo(new MyApplication.VipInfoCallBack() {
                public void Success() { ok[0] = true; }
                public void Fail(String msg) { }
            });
            waitUntil(() -> ok[0]);
            // Status is expected as 1 when the expiry is still in the future and 0 otherwise,
            // while vip_time must equal the expiry exactly.
            assertEquals(end > System.currentTimeMillis() ? 1 : 0, app().getVipVo_entity().getVip_status());
            assertEquals(end, app().getVipVo_entity().getVip_time());
        }
    }

    @Test
    public void homeTabShowsExpiryRetestAndTodaysPlay() throws IOException {
        // The retest time is set to one day ago, and the retest date label must show that day as
        // yyyy-MM-dd.
        long t = System.currentTimeMillis() - DAY;
        server.setTestTime("13900000003", t);
        login("13900000003", "pass3333");
        // The play log is updated with 120 seconds outside the app; the pattern keeps only the
        // digits of play_minuteEx, so a reply without that key stays whole and the later wait
        // cannot match.
        String min = post("/api/playLog/update", "vipId=1003&type=1&sec=120&vipToken=" + app().getToken())
                .replaceAll(".*\"play_minuteEx\":(\\d+).*", "$1");
        MainActivity m = startMain();
        waitUntil(() -> text(m, R.id.textview_dingshi).equals(min));
        // Account 1003's membership is expected to show as expired.
        assertEquals("已过期", text(m, R.id.tv_huiyuan_time));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(t), text(m, R.id.textview_chongceshijian));
    }

    @Test
    public void homeEntriesFollowLoginAndMemberState() {
        MainActivity m = startMain();
        // Before login, each of the three entries leads to LoginActivity.
        for (int id : new int[] {MUSIC, TEST, EVAL}) opens(m, id, LoginActivity.class);
        // Account 1003 is expired, so the music entry first leads to recharging.
        login("13900000003", "pass3333");
        music(m, "会员已到期，请充值!", HuiYuanChongZhiActivity.class);
        String p = "13800000002";
        server.markPaid(p, System.currentTimeMillis() + 30 * DAY);
        server.setTestTime(p, System.currentTimeMillis() + DAY);
        // Each login after a change to the server state reloads the member, so the following tap
        // sees the new state: first retest, then evaluation, then neither.
        login(p, "abc12345");
        music(m, "重测时间已到，请认真完成测试!", EarTestPrepareActivity.class);
        server.setTestTime(p, 0);
        server.setNeedEvaluate(p, 1);
        login(p, "abc12345");
        music(m, "重测时间已到，请认真完成耳鸣评估(4项)!", NewQuestionnaireSurveyActivity.class);
        server.setNeedEvaluate(p, 0);
        login(p, "abc12345");
        // With no retest or evaluation due, each entry opens its own screen directly.
        opens(m, MUSIC, MusicStoreListActivity.class);
        opens(m, TEST, EarTestPrepareActivity.class);
        opens(m, EVAL, NewQuestionnaireSurveyActivity.class);
    }

    static void music(MainActivity m, String toast, Class<?> screen) {
        m.findViewById(MUSIC).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // The toast shows at once, but the screen is only started once the main looper has been
        // advanced by 600 ms.
        assertNull(shadowOf(m).getNextStartedActivity());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(screen.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void baseVolumeIsReadFromTheArticlePage() {
        // An Object slot, so that it can hold either the Double from ok or the "error" marker from
        // error.
        Object[] got = {null};
        NormalCallback<Double> cb = new NormalCallback<Double>() {
            public void ok(Double v) { got[0] = v; }
            public void error() { got[0] = "error"; }
        };
        app().GetBaseVolume(null, cb);
        waitUntil(() -> got[0] != null);
        // 0.8 is boxed to a Double and compared with equals, so the callback must deliver exactly
        // 0.8.
        assertEquals(0.8, got[0]);
        // setArticleBody returns the previous body; it is put back in finally so that later tests
        // read the original page even if this one fails.
        String old = server.setArticleBody("z0m8f6ukgu", "<volume>1</volume>");
        got[0] = null;
        try {
            app().GetBaseVolume(null, cb);
            waitUntil(() -> got[0] != null);
        } finally {
            server.setArticleBody("z0m8f6ukgu", old);
        }
        assertEquals("error", got[0]);
    }

    @Test
    public void personalHeaderShowsGuestOrMember() {
        // Built through a controller so that pause and resume can later be driven on the same
        // instance.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = c.get();
        try {
            m.findViewById(R.id.view_index_user).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, m.findViewById(R.id.linearLayout_userinfo).getVisibility());
            // As a guest the login/register block is shown and the name is hidden.
            assertEquals(View.GONE, m.findViewById(R.id.textview_name).getVisibility());
            opens(m, R.id.textview_register, RegisterActivity.class);
            opens(m, R.id.textview_login, LoginActivity.class);
            login("13800000002", "abc12345");
            // Pausing and resuming makes the header re-read the logged-in member.
            c.pause().resume();
            assertEquals(View.GONE, m.findViewById(R.id.linearLayout_userinfo).getVisibility());
            assertEquals("测试用户二", text(m, R.id.textview_name));
            assertEquals("13800000002", text(m, R.id.textview_phone));
        } finally {
            // The activity is unregistered from the process-wide default EventBus even when an
            // assertion fails.
            EventBus.getDefault().unregister(m);
        }
    }

    @Test
    public void loginErrorsShowTheirToast() {
        LoginActivity la = loginScreen();
        la.findViewById(R.id.v_tongyixieyi).performClick();
        assertEquals("密码错误!", submit(la, "13800000001", "wrong"));
        // The next reply is made unreadable, which must give the generic failure toast and leave
        // the app logged out.
        server.replyNextWith("not json");
        assertEquals("登录失败!", submit(la, "13800000001", "123456"));
        assertFalse(app().isLogin());
    }

    @Test
    public void staleTokenOpensTheNoticeDialog() throws IOException {
        login("13800000001", "123456");
        // Logging in again outside the app makes the server issue a new token, so the token the
        // app holds is out of date.
        post("/api/vip/login", "mobile=13800000001&password=123456");
        startMain();
        waitUntil(() -> "您的账户已在其它设备上登录!!".equals(ShadowToast.getTextOfLatestToast()));
        // The notice dialog only appears about 200 ms after the toast.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("通知", text(d, R.id.dialog_title));
        // Confirming the notice and letting 1.6 s pass must end the process.
        assertExits(() -> {
            d.findViewById(R.id.dialog_positive).performClick();
            ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        });
    }
}
