package com.dalralio.yinbiqing;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalralio.yinbiqing.activity.MainActivity;

import appserver.AppServer;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Base of the app's tests: the server stand-in (started before the app reads Constants.HOST), waits, login, exit. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static AppServer server;
    private MainActivity main;

    @Before
    public void startServer() {
        if (server == null) server = AppServer.start();
        else server.reset();
    }

    @After
    public void releaseMain() {
        if (main != null && EventBus.getDefault().isRegistered(main)) EventBus.getDefault().unregister(main);
    }

    /** Starts the launcher activity as the app does (never destroyed: its onDestroy ends the process). */
    protected MainActivity startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    /** Runs the main looper until the condition holds (server replies arrive on it), at most 10 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Logs in through MyApplication.RequestVipLogin and waits for its answer; returns the failure text or null. */
    protected static String login(String mobile, String password) {
        final String[] answer = {null, null};
        MyApplication.getInstance().RequestVipLogin(null, mobile, password, new MyApplication.LoginCallBack() {
            public void loginSuccess() { answer[0] = "ok"; }
            public void loginFail(String msg) { answer[0] = "fail"; answer[1] = msg; }
        });
        waitUntil(() -> answer[0] != null);
        return answer[1];
    }

    /** Runs the action and asserts that it ends the process (System.exit), which is stopped here. */
    protected static void assertExits(Runnable action) {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit"); }
        });
        try {
            action.run();
            fail("no exit");
        } catch (SecurityException e) {
            assertTrue("exit".equals(e.getMessage()));
        } finally {
            System.setSecurityManager(old);
        }
    }
}
