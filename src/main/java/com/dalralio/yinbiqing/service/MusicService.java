/*
 * Runs as a foreground service that plays one local file at a time on a looping MediaPlayer and
 * keeps a track list with no repeated non-null ids. Clients bind to it and call play, pause and
 * myOnDestroy. Each of these moves the state through changeState, which reports the seconds played
 * since the last mark and posts a MainEvent_CurPlay. While playing, a main-thread Handler repeats
 * the report every TICK_MS, and each finished request posts one more event.
 */
package com.dalralio.yinbiqing.service;

import Bean.MusicVo_Entity;
import Bean.PlayLogVo_Entity_Result;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.dalralio.yinbiqing.MyApplication;
import com.dalralio.yinbiqing.R;
import com.google.gson.Gson;

import constants.Constants;

import eventbus.MainEvent_CurPlay;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 音乐播放服务: 播放列表, MediaPlayer 播放本地文件; 播放中每 60 秒上报播放秒数 (/api/playLog/update),
 * 播放状态变化与每次上报后在 EventBus 上发 MainEvent_CurPlay.
 */
public class MusicService extends Service {
    public static final String STATE_PLAY = "play";
    public static final String STATE_PAUSE = "pause";
    public static final String STATE_STOP = "stop";
    private static final long TICK_MS = 60000;

    private final MyBinder binder = new MyBinder();
    private final List<MusicVo_Entity> playlist = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private MusicVo_Entity curMusic;
    private String state = STATE_STOP;
    private long markTime;  // 上次上报(或开始播放)的时刻
    /**
     * Holds the last reply with status 200; it is kept across reports and sent with every
     * state-change event.
     */
    private PlayLogVo_Entity_Result lastReply;

    public class MyBinder extends Binder {
        public MusicService getService() { return MusicService.this; }
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // takeSeconds moves markTime forward by the whole seconds it returns, so leftover
            // milliseconds carry into the next report instead of being dropped.
            report(takeSeconds());
            handler.postDelayed(this, TICK_MS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Going to the foreground here as well as in onStartCommand also covers a service that is
        // only bound; id 1 reuses the same notification.
        startForeground(1, buildNotification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(1, buildNotification());
        return START_NOT_STICKY;
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("music", "音乐治疗", NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, "music");
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(R.drawable.ic_launcher).setContentText("音乐治疗").build();
    }

    @Override
    public IBinder onBind(Intent intent) { return binder; }

    public List<MusicVo_Entity> Getplaylist() { return playlist; }

    /**
     * A track is skipped when an entry with an equal non-null musicId already exists; a track with
     * a null id is always appended.
     */
    public synchronized void addPlayItem(MusicVo_Entity music) {
        if (music == null) return;
        for (MusicVo_Entity m : playlist) {
            if (m.getMusicId() != null && m.getMusicId().equals(music.getMusicId())) return;
        }
        playlist.add(music);
    }

    public void play(MusicVo_Entity music) {
        if (music == null) return;
        addPlayItem(music);
        // Resume applies only when paused on the same musicId. Playing the same track while it is
        // already playing reloads it from the start.
        boolean resume = STATE_PAUSE.equals(state) && mediaPlayer != null && curMusic != null
                && curMusic.getMusicId() != null && curMusic.getMusicId().equals(music.getMusicId());
        try {
            if (resume) {
                mediaPlayer.start();
            } else {
                if (mediaPlayer == null) mediaPlayer = new MediaPlayer();
                mediaPlayer.reset();
                mediaPlayer.setDataSource(music.getPath());
                mediaPlayer.prepare();
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
                curMusic = music;
            }
        } catch (Exception e) {
            Log.e("MusicService", "play " + music.getPath() + ": " + e);
            // On failure the state becomes STOP, and that change first reports any seconds still
            // owed from earlier playing.
            changeState(STATE_STOP);
            return;
        }
        changeState(STATE_PLAY);
    }

    public void pause() {
        // Acts only while playing; pausing when already paused or stopped posts no event.
        if (!STATE_PLAY.equals(state)) return;
        if (mediaPlayer != null) mediaPlayer.pause();
        changeState(STATE_PAUSE);
    }

    public boolean GetIsPlayIng() { return STATE_PLAY.equals(state); }

    public void myOnDestroy() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stopForeground(true);
        // Skipped when already stopped so that no extra event is posted; otherwise the seconds
        // owed are reported first.
        if (!STATE_STOP.equals(state)) changeState(STATE_STOP);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        super.onDestroy();
    }

    /** 上报已播秒数, 切换状态, 立即发事件; 播放中重新开始 60 秒计时. */
    private void changeState(String newState) {
        // Seconds are taken under the old state, so time played before a pause or stop is
        // reported, and nothing is reported when leaving PAUSE or STOP.
        long sec = takeSeconds();
        if (sec > 0) report(sec);
        state = newState;
        markTime = SystemClock.elapsedRealtime();
        handler.removeCallbacks(tick);
        // The tick is re-posted only in PLAY, so a pause also cancels the pending report.
        if (STATE_PLAY.equals(state)) handler.postDelayed(tick, TICK_MS);
        EventBus.getDefault().post(new MainEvent_CurPlay(curMusic, state, lastReply));
    }

    /** 自上次上报以来播放的整秒数 (不在播放时为 0). */
    private long takeSeconds() {
        if (!STATE_PLAY.equals(state)) return 0;
        // Example: 125,400 ms since the mark gives 125 s and moves the mark 125,000 ms forward,
        // leaving 400 ms for the next count.
        long sec = (SystemClock.elapsedRealtime() - markTime) / 1000;
        markTime += sec * 1000;
        return sec;
    }

    private void report(long sec) {
        RequestParams params = new RequestParams(Constants.HOST + "/api/playLog/update");
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        params.addBodyParameter("type", "1");
        params.addBodyParameter("sec", "" + sec);
        x.http().post(params, new Callback.CommonCallback<String>() {
            private PlayLogVo_Entity_Result reply;

            @Override
            public void onSuccess(String json) {
                try {
                    reply = new Gson().fromJson(json, PlayLogVo_Entity_Result.class);
                } catch (Exception e) {
                }
                // Only a status-200 reply replaces lastReply, so a failed request keeps the
                // previous one.
                if (reply != null && reply.getStatusCode() == 200) lastReply = reply;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) { }

            @Override
            public void onCancelled(CancelledException cex) { }

            @Override
            public void onFinished() {
                // Posts the reply of this request, which is null when parsing failed, together
                // with the current track and state.
                EventBus.getDefault().post(new MainEvent_CurPlay(curMusic, state, reply));
            }
        });
    }
}
