/*
 * Robolectric tests of the hearing test. Each runs from the home tab's entry through the prepare
 * screen into EarTestingActivity2 for one ear or both. They check the starting level taken from
 * the server, how answers step the level and progress, the results handed back to the prepare
 * screen, back and volume-key handling, the answer log file, and the default used when the volume
 * page has no value. A shadow AudioTrack fixes the output rate at 44.1 kHz and keeps the last
 * written buffer. The tests measure the tone's frequency from sample sign changes and read the
 * level and channel volumes by reflection.
 */
package com.dalralio.yinbiqing;

import static android.media.AudioManager.STREAM_MUSIC;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalralio.yinbiqing.activity.EarTestPrepareActivity;
import com.dalralio.yinbiqing.activity.EarTestingActivity2;
import com.dalralio.yinbiqing.widget.TopBarView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@Config(shadows = HearingTest.Track.class)
public class HearingTest extends AppTest {
    /** The output's part: 44.1 kHz, and the last buffer of samples the tone wrote. */
    @Implements(AudioTrack.class)
    public static class Track extends ShadowAudioTrack {
        /**
         * volatile because the track's writes and the test's polling loop may run on different
         * threads.
         */
        static volatile short[] last;
        static volatile int writes;

        @Implementation
        protected static int native_get_output_sample_rate(int stream) { return 44100; }

        @Implementation
        protected int native_write_short(short[] data, int off, int size, int format, boolean blocking) {
            // Copies just the size samples starting at off, so later changes to the app's buffer
            // cannot alter what was captured.
            last = Arrays.copyOfRange(data, off, off + size);
            writes++;
            // Returning size reports the whole buffer as written.
            return size;
        }
    }

    /**
     * Result text for an ear where every frequency ends at 55 dB, in the order listed: 1000, 2000,
     * 4000, 8000, 500 and 250 Hz.
     */
    private static final String EAR = " 1000Hz/55dB 2000Hz/55dB 4000Hz/55dB 8000Hz/55dB 500Hz/55dB 250Hz/55dB";
    private Activity prep;
    private Intent started;
    private ActivityController<EarTestingActivity2> ear;

    @After
    public void stopEar() {
        // Takes the ear test through to destroy after each test, so it does not carry over into
        // the next.
        if (ear != null) ear.pause().stop().destroy();
    }

    // logged in, the home tab's hearing-test entry opens the prepare screen; its button starts the left ear
    private void prepare() {
        Activity main = startMain();
        login("13800000001", "123456");
        main.findViewById(R.id.relativelayout_ermingceshi).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(EarTestPrepareActivity.class.getName(), i.getComponent().getClassName());
        prep = Robolectric.buildActivity(EarTestPrepareActivity.class, i).setup().get();
        prep.findViewById(R.id.btn_action).performClick();
    }

    // opens the ear test the prepare screen started and presses its start button
    private EarTestingActivity2 start(int side) {
        started = shadowOf(prep).getNextStartedActivity();
        assertEquals(EarTestingActivity2.class.getName(), started.getComponent().getClassName());
        // side 0 is the left ear and 1 the right, matching the titles the tests check after
        // start().
        assertEquals(side, started.getIntExtra("currentEar", -1));
        ear = Robolectric.buildActivity(EarTestingActivity2.class, started).setup();
        EarTestingActivity2 e = ear.get();
        e.findViewById(R.id.btn_start).performClick();
        // The answer buttons can appear after the click returns, so the loop polls until
        // layout_btn is visible.
        waitUntil(() -> e.findViewById(R.id.layout_btn).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, e.findViewById(R.id.btn_start).getVisibility());
        return e;
    }

    // h: heard, n: not heard
    private void press(EarTestingActivity2 e, String keys) {
        for (char k : keys.toCharArray()) {
            View b = e.findViewById(k == 'h' ? R.id.btn_hear : R.id.btn_no_hear);
            b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Object audio(EarTestingActivity2 e, String field) {
        // Reads a private field of the activity's private audio object by reflection.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(e, "audio"), field);
    }

    private static void assertLevel(EarTestingActivity2 e, double baseRatio) {
        // Expected amplitude at 45 dB, the level after one "heard" answer in the log test, plus
        // the base ratio, relative to 90 dB: with 0.8, 10^((45.8 - 90) / 20) = 10^-2.21 ≈ 0.00617.
        assertEquals(Math.pow(10, (45 + baseRatio - 90) / 20), (double) audio(e, "level"), 1e-9);
    }

    // the tone's track plays, at full volume on the tested ear only
    private static void assertPlays(EarTestingActivity2 e, float left) {
        waitUntil(() -> audio(e, "audioTrack") != null);
        AudioTrack t = (AudioTrack) audio(e, "audioTrack");
        waitUntil(() -> t.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
        // left = 1 means full volume on the left channel and silence on the right; left = 0 means
        // the reverse.
        assertEquals(left, (float) ReflectionHelpers.getField(t, "mLeftVolume"), 0);
        assertEquals(1 - left, (float) ReflectionHelpers.getField(t, "mRightVolume"), 0);
        // Channel 0 is measured for the left ear and 1 for the right; the tone must be 1000 Hz
        // within 50 Hz.
        assertEquals(1000, tone(e, left == 1 ? 0 : 1), 50);
    }

    // the frequency heard on the ear's channel once the level has settled, from its sign changes
    private static double tone(EarTestingActivity2 e, int ear) {
        // n is the write count before the wait, and more than 40 further writes must arrive before
        // the buffer is read.
        int n = Track.writes;
        waitUntil(() -> Track.writes > n + 40);
        short[] d = Track.last;
        int c = ((AudioTrack) audio(e, "audioTrack")).getChannelCount(), changes = 0, sign = 0;
        // Samples are interleaved, so stepping by the channel count from index ear reads one
        // channel: with 2 channels, the left ear reads 0, 2, 4 and so on.
        for (int k = ear; k < d.length; k += c) {
            int s = Integer.signum(d[k]);
            if (s == 0) continue; // the zeroed slots and rounded-off samples carry no sign
            // Each flip of sign counts once, and one full sine period has two.
            if (sign != 0 && s != sign) changes++;
            sign = s;
        }
        // Two sign changes per period over d.length / c frames at 44100 frames per second: 40
        // changes in 882 frames gives 20 × 44100 / 882 = 1000 Hz.
        return changes / 2.0 * 44100 / (d.length / c);
    }

    @Test
    public void startUsesTheServersBaseVolumeAndPlaysTheTone() {
        prepare();
        EarTestingActivity2 e = start(0);
        assertEquals(e.getString(R.string.left_ear_test), text(e, R.id.tv_ear_title));
        // The toast shows the base ratio the server returned, 0.8, which assertLevel expects after
        // one heard answer.
        assertEquals("当前：0.8", ShadowToast.getTextOfLatestToast());
        assertPlays(e, 1);
        press(e, "h");
        assertLevel(e, 0.8);
    }

    @Test
    public void answersStepTheLevelAndBothEarsAreShown() {
        prepare();
        EarTestingActivity2 e = start(0);
        SeekBar bar = e.findViewById(R.id.view_seekbar);
        press(e, "nh");
        assertEquals("当前的频率:1000.0", text(e, R.id.eartesting_hz));
        assertEquals("当前的响度:50.0", text(e, R.id.eartesting_db));
        press(e, "nh");
        assertEquals("当前的频率:2000.0", text(e, R.id.eartesting_hz));
        assertEquals("当前的响度:50.0", text(e, R.id.eartesting_db));
        // The progress values 16, 50 and 100 match one, three and six of the six frequencies done,
        // at 100 / 6 each, rounded down.
        assertEquals(16, bar.getProgress());
        // Ten hits lower 2000 Hz to 5 dB and nine misses raise 4000 Hz to 90 dB, the values the
        // left ear's result text checks below.
        press(e, "hhhhhhhhhhnnnnnnnnn");
        assertEquals(50, bar.getProgress());
        press(e, "nhnhnhnhnhnh");
        assertEquals(100, bar.getProgress());
        // Result code 100 marks a finished ear; it is passed to the prepare screen by hand with
        // receiveResult.
        assertEquals(100, shadowOf(e).getResultCode());
        shadowOf(prep).receiveResult(started, 100, shadowOf(e).getResultIntent());
        String left = EAR.replace("2000Hz/55dB 4000Hz/55", "2000Hz/5dB 4000Hz/90");
        assertEquals("左耳:" + left + "\n右耳:", text(prep, R.id.tv_content));

        e = start(1);
        assertEquals(e.getString(R.string.right_ear_test), text(e, R.id.tv_ear_title));
        assertPlays(e, 0);
        // Six rounds of "nhnh" finish every frequency at 55 dB, so the right ear's text equals
        // EAR.
        for (int i = 0; i < 6; i++) press(e, "nhnh");
        assertEquals(100, shadowOf(e).getResultCode());
        shadowOf(prep).receiveResult(started, 100, shadowOf(e).getResultIntent());
        assertEquals("左耳:" + left + "\n右耳:" + EAR, text(prep, R.id.tv_content));
        // After both ears, the prepare screen starts nothing further.
        assertNull(shadowOf(prep).getNextStartedActivity());
    }

    @Test
    public void backAsksToQuitAndConfirmEndsWithoutResult() {
        prepare();
        EarTestingActivity2 e = start(0);
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(e.getString(R.string.quit_test), ((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
        d.findViewById(R.id.dialog_negative).performClick();
        // The negative button closes the dialog and leaves the test running.
        assertFalse(d.isShowing() || e.isFinishing());
        ((TopBarView) e.findViewById(R.id.top_bar)).getIv_left().performClick();
        // The top bar's left image opens the same quit dialog as back, and confirming it finishes
        // with RESULT_CANCELED.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertTrue(e.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());
        // the prepare screen ignores a test that ended without result
        shadowOf(prep).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals("左耳:\n右耳:", text(prep, R.id.tv_content));
        assertNull(shadowOf(prep).getNextStartedActivity());
    }

    @Test
    public void volumeKeysAreSwallowedAndTheStreamKept() {
        prepare();
        EarTestingActivity2 e = start(0);
        AudioManager am = e.getSystemService(AudioManager.class);
        int max = am.getStreamMaxVolume(STREAM_MUSIC);
        for (int key : new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
            am.setStreamVolume(STREAM_MUSIC, 2, 0);
            ShadowToast.reset();
            // true means the key was consumed; the stream, set to 2 just before, reads its maximum
            // afterwards.
            assertTrue(e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            assertEquals(e.getString(R.string.do_not_change_volume), ShadowToast.getTextOfLatestToast());
            assertEquals(max, am.getStreamVolume(STREAM_MUSIC));
        }
    }

    @Test
    public void eachPressIsLogged() throws Exception {
        prepare();
        EarTestingActivity2 e = start(0);
        press(e, "hn");
        File log = new File(e.getExternalFilesDir(null), "earTest.txt");
        // Each press appends two lines, the answer with its step and then the new tone: heard
        // takes 1000 Hz to 45 dB, and not heard then takes it to 50 dB.
        assertEquals("\n用户点击了-听到 step=0\n新的声音是：hz:1000.0  db:45.0\n用户点击了-听不到 step=0\n新的声音是： hz:1000.0  db:50.0",
                new String(Files.readAllBytes(log.toPath()), "UTF-8"));
    }

    @Test
    public void withoutTheVolumePageTheTestStartsWithTheDefault() {
        // Replaces the body of the page with this id so it yields no base volume; finally restores
        // the earlier body for other tests.
        String page = server.setArticleBody("z0m8f6ukgu", "<p>no volume</p>");
        try {
            prepare();
            ShadowToast.reset();
            EarTestingActivity2 e = start(0);
            // No toast appears, since the page gave no base volume to show.
            assertNull(ShadowToast.getTextOfLatestToast());
            press(e, "h");
            // The default base ratio is 30, so the first heard level is 10^((45 + 30 - 90) / 20) ≈
            // 0.178.
            assertLevel(e, 30);
            press(e, "nnnnn"); // 70 dB: the loudest tone the samples hold
            // At this level, the sign-change measure must still give 1000 Hz within 50 Hz.
            assertEquals(1000, tone(e, 0), 50);
        } finally {
            server.setArticleBody("z0m8f6ukgu", page);
        }
    }
}
