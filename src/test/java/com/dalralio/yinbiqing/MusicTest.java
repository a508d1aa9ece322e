/*
 * Tests the music side of the app: the consent dialog that starts and binds MusicService, paging
 * through the music store with pull-to-refresh drags, downloading and playing a track, reporting
 * minutes played, queuing local files and stopping on a second back press. answer and bind connect
 * a real MusicService instance to bindService and accept or decline consent; music registers a
 * track with ShadowMediaPlayer so that the player can open its path. The server's seed data, its
 * down flag and replyNextWith are used to make replies empty, failed or unreadable, and drag, list
 * and tip drive and read the pull-to-refresh list.
 */
package com.dalralio.yinbiqing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import Bean.MusicVo_Entity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.yinbiqing.activity.MainActivity;
import com.dalralio.yinbiqing.activity.MusicStoreListActivity;
import com.dalralio.yinbiqing.service.MusicService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.DbManager;
import org.xutils.x;

public class MusicTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void consentStartsAndBindsServiceOnlyWhenAgreed() {
        startMain();
        // Declining leaves no service, while agreeing both starts it and binds it, and the service
        // goes to the foreground with a notification.
        assertNull(answer(false));
        MusicService s = answer(true);
        assertNotNull(s);
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(shadowOf(s).getLastForegroundNotification());
    }

    @Test
    public void storePagesReloadsAndOpensCategory() {
        login("13800000001", "123456");
        Activity a = Robolectric.buildActivity(MusicStoreListActivity.class).setup().get();
        ListView lv = list(a);
        // The first page holds four rows, and row 1 shows the store's second category.
        waitUntil(() -> lv.getCount() == 4);
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("纯音疗法", text(row.findViewById(R.id.textview_des1)));
        assertEquals("按耳鸣频率匹配的纯音", text(row.findViewById(R.id.textview_des2)));
        // A negative drag moves the finger up, which asks for the next page; with no more data the
        // app shows the no-more-data text.
        drag(a, -150);
        waitUntil(() -> a.getString(R.string.l_no_more_data).equals(ShadowToast.getTextOfLatestToast()));
        // The test edits the object that server.seed() returns and relies on the next reply being
        // built from it; the categories are removed here and restored below.
        JsonObject seed = server.seed();
        JsonElement all = seed.remove("categories");
        seed.add("categories", new JsonArray());
        drag(a, 150);
        // A pull-down with an empty category list shows the no-content tip.
        waitUntil(() -> tip(a).equals(a.getString(R.string.no_detail)));
        server.replyNextWith("x"); // a reply the app cannot read ends the refresh too
        drag(a, 150);
        waitUntil(() -> tip(a).equals("加载失败!"));
        seed.add("categories", all);
        drag(a, 150);
        waitUntil(() -> lv.getCount() == 4);
        lv.performItemClick(null, 2, 0);
        Intent i = shadowOf(a).getNextStartedActivity();
        // The category id and its name travel to the next screen as extras.
        assertEquals("2", i.getStringExtra("categoryId"));
        assertEquals("低频舒缓", i.getStringExtra("name"));
    }

    @Test
    public void storePullUpWhileLoadingOrFailingKeepsThePage() {
        login("13800000001", "123456");
        // Each list holds 3 entries, and 18 copies of the first make 21: a page of 20 and a second
        // page of one.
        for (String list : new String[] {"categories", "music"}) { // the store's categories, category 1's music
            JsonArray all = server.seed().getAsJsonArray(list);
            for (int n = 0; n < 18; n++) all.add(all.get(0)); // 21 in the list: page 2 holds one
            Activity a;
            // The screen is built and pulled up while the test holds the server's monitor, which
            // the existing comment says makes the pull-up arrive before the first page.
            synchronized (server) { // the first page comes after this pull up
                a = list.equals("music") ? category("1") : Robolectric.buildActivity(MusicStoreListActivity.class).setup().get();
                drag(a, -150);
            }
            ListView lv = list(a);
            waitUntil(() -> lv.getCount() == 21);
            // The last row is selected so that the next pull-up is at the end of the list.
            lv.setSelection(20);
            ShadowLooper.idleMainLooper();
            server.down = true;
            drag(a, -150);
            View pull = a.findViewById(R.id.pull_lv);
            // The widget's private "refreshing" flag is read by reflection; the failed pull-up
            // must end the refresh without changing the list.
            waitUntil(() -> !(boolean) ReflectionHelpers.getField(pull, "refreshing"));
            server.down = false;
            drag(a, -150);
            // After the failure the next pull-up still loads the remaining page, and the count
            // grows by one.
            waitUntil(() -> lv.getCount() == 22);
        }
    }

    @Test
    public void storeShowsLoadFailureAndStaleLogin() {
        server.down = true;
        Activity a = Robolectric.buildActivity(MusicStoreListActivity.class).setup().get();
        waitUntil(() -> tip(a).equals("加载失败!"));
        // The failure tip must be as tall as the content area below the top bar, and not collapsed
        // to zero.
        int page = a.findViewById(R.id.content).getHeight(); // the tip fills the page below the top bar
        assertTrue(page > 0 && page == a.findViewById(R.id.loadView).getHeight());
        server.down = false;
        // A second store screen with the server up reports the out-of-date login.
        Robolectric.buildActivity(MusicStoreListActivity.class).setup();
        waitUntil(() -> "您的账户已在其它设备上登录!!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void categoryMusicDownloadsSavesAndPlays() throws Exception {
        MusicService s = bind();
        login("13800000002", "abc12345");
        Activity a = category("1");
        // Child 1 of the top bar is the title, taken from the "name" extra.
        assertEquals("纯音", text(((ViewGroup) a.findViewById(R.id.top_view)).getChildAt(1)));
        ListView lv = list(a);
        waitUntil(() -> lv.getCount() == 4);
        // The download target is the app's external music folder, named by music id.
        String path = a.getExternalFilesDir("music") + "/101.wav";
        // The track is registered with the media shadow before the click so that the downloaded
        // file can be opened.
        music("101", path, 1000);
        server.down = true;
        lv.performItemClick(null, 1, 0);
        // String.valueOf turns a missing toast into "null" so that startsWith does not throw.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载失败!"));
        server.down = false;
        lv.performItemClick(null, 1, 0);
        waitUntil(s::GetIsPlayIng);
        assertEquals(path, s.Getplaylist().get(0).getPath());
        // 16044 bytes: a 44-byte WAV header plus 16000 bytes of audio data.
        assertEquals(44 + 16000, new File(path).length());
        DbManager db = x.getDb(MyApplication.getInstance().getDaoConfig());
        // The download is saved to the database apart from playback, so the test waits for the row
        // with music id 101.
        waitUntil(() -> {
            try {
                return db.selector(MusicVo_Entity.class).where("musicId", "=", "101").findFirst() != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Activity bad = category("9");
        waitUntil(() -> tip(bad).equals("加载失败! 栏目不存在"));
    }

    @Test
    public void playReportsMinutesAndPausesOnceForRest() throws IOException {
        MusicService s = bind();
        MainActivity m = MainActivity.getMainActivity();
        login("13900000003", "pass3333");
        m.findViewById(R.id.view_index_exelecstim).performClick();
        ShadowLooper.idleMainLooper();
        // Registering an IOException for the path makes opening "/bad.wav" fail.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/bad.wav"), new IOException());
        s.play(music("bad", "/bad.wav", 0));
        assertFalse(s.GetIsPlayIng()); // a file that fails to open is not played
        // An hour-long track, so that it is still playing when the rest pause comes.
        MusicVo_Entity mu = music("7", "/t.wav", 3600000);
        s.play(mu);
        assertEquals("7", MainActivity.curPlayMusicId);
        assertEquals(MusicService.STATE_PLAY, MainActivity.curPlayState);
        TextView state = m.findViewById(R.id.tv_music_state);
        assertEquals("播放中", text(state));
        // Each pass advances one minute and expects the tab's minute count to show it, from 1 to
        // 29.
        for (int i = 1; i < 30; i++) {
            ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
            String t = "" + i;
            waitUntil(() -> t.equals(text(m.findViewById(R.id.textview_dingshi))));
        }
        // By this point the service has paused itself and shows the rest reminder toast.
        assertFalse(s.GetIsPlayIng());
        assertEquals("已暂停", text(state));
        assertEquals("温馨提醒:已治疗30分钟，请让您的耳朵休息下吧!", ShadowToast.getTextOfLatestToast());
        // Playing again after the rest pause is allowed and is not paused at once.
        s.play(mu);
        assertTrue(s.GetIsPlayIng());
        // half a minute played on another device, half here: the pause's report brings the tab from 29 to 30
        LoginHomeTest.post("/api/playLog/update", "vipId=1003&type=1&sec=30&vipToken=" + MyApplication.getInstance().getToken());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        s.pause();
        waitUntil(() -> "30".equals(text(m.findViewById(R.id.textview_dingshi))));
    }

    @Test
    public void localMusicQueuedNewestFirstWithoutMissingFiles() throws Exception {
        MusicService s = bind();
        DbManager db = x.getDb(MyApplication.getInstance().getDaoConfig());
        // Times start 9 s from now and go up by one for each entry, which keeps the three entries
        // in order.
        long t = System.currentTimeMillis() + 9000;
        for (String id : new String[] {"a", "gone", "b"}) {
            File f = new File(app.getFilesDir(), id + ".wav");
            if (!id.equals("gone")) f.createNewFile();
            // A 1000 ms duration is registered for each path, which the queue must report.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(f.getPath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
            MusicVo_Entity e = new MusicVo_Entity();
            e.setMusicId(id);
            e.setPath(f.getPath());
            e.setInsertDate(t++);
            db.save(e);
        }
        // started again in this process, with the service bound
        EventBus.getDefault().unregister(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Expected order is "b" then "a", with "gone" skipped.
        waitUntil(() -> s.Getplaylist().size() >= 2);
        assertEquals("b", s.Getplaylist().get(0).getName());
        assertEquals(1000, s.Getplaylist().get(0).getDuration());
        assertEquals("a", s.Getplaylist().get(1).getMusicId());
    }

    @Test
    public void backTwiceStopsServiceAndUnbinds() {
        MusicService s = bind();
        s.play(music("7", "/t.wav", 3600000));
        MainActivity m = MainActivity.getMainActivity();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the press-again toast.
        m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出 音必清耳鸣!", ShadowToast.getTextOfLatestToast());
        // The second press must end the process, stopping playback, the foreground state and the
        // service, and unbinding exactly one connection.
        assertExits(() -> m.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(s.GetIsPlayIng());
        assertEquals(MusicService.STATE_STOP, MainActivity.curPlayState);
        assertTrue(shadowOf(s).isForegroundStopped());
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertNull(MyApplication.getInstance().getplayService()); // binds anew instead of handing out the stopped service
    }

    /** Connects MusicService's binder for bindService, then answers the consent dialog. */
    private MusicService answer(boolean agree) {
        // The binder is registered before the dialog is answered, so that the bindService call
        // made on agreeing connects to this instance.
        MusicService s = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), s.onBind(null));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("权限说明", text(d.findViewById(R.id.dialog_title)));
        d.findViewById(agree ? R.id.dialog_positive : R.id.dialog_negative).performClick();
        // Idling lets the connection callback run before the application is asked for the service,
        // which stays null if consent was declined.
        ShadowLooper.idleMainLooper();
        return MyApplication.getInstance().getplayService();
    }

    private MusicService bind() {
        // MainActivity shows the consent dialog on start, and consent is always given here.
        startMain();
        return answer(true);
    }

    private Activity category(String id) {
        // The name "纯音" is what the title bar then shows.
        Intent i = new Intent(app, MusicStoreListActivity.class).putExtra("categoryId", id).putExtra("name", "纯音");
        return Robolectric.buildActivity(MusicStoreListActivity.class, i).setup().get();
    }

    /** A music entry whose file the host decodes (ms long). */
    private static MusicVo_Entity music(String id, String path, int ms) {
        // MediaInfo takes the duration in ms and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
        MusicVo_Entity m = new MusicVo_Entity();
        m.setMusicId(id);
        m.setPath(path);
        return m;
    }

    private static ListView list(Activity a) {
        // The pull-to-refresh widget wraps the ListView that holds the rows.
        return ((PullToRefreshListView) a.findViewById(R.id.pull_lv)).getRefreshableView();
    }

    /**
     * A drag from y = 200 to 200 + dy: a negative dy pulls up to load more, and a positive one
     * pulls down to refresh.
     */
    private static void drag(Activity a, float dy) {
        View v = a.findViewById(R.id.pull_lv);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 200 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 200 + dy, 0));
    }

    private static String tip(Activity a) {
        // The tip text is the first child of loadView.
        return text(((ViewGroup) a.findViewById(R.id.loadView)).getChildAt(0));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
