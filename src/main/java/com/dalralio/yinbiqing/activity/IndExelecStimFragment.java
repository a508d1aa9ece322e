/*
 * Shows the Bluetooth link state and the player state reported by MainActivity, and lets a switch
 * button start or stop stimulation through MainActivity's writeBA and notify calls. stimOn and
 * BlueState.starttime move together: starttime holds the switch-on time in milliseconds and goes
 * back to 0 whenever stimulation stops, including when updateBlueToothState finds the link gone.
 */
package com.dalralio.yinbiqing.activity;

import Bean.MusicVo_Entity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalralio.yinbiqing.R;
import com.dalralio.yinbiqing.activity.base.BaseFragment;
import com.dalralio.yinbiqing.service.MusicService;
import com.dalralio.yinbiqing.utils.BlueState;
import com.dalralio.yinbiqing.widget.TopBarView;

import eventbus.MainEvent_CurPlay;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 电刺激——蓝牙状态, 当前音乐与播放状态, 刺激开关
 */
@ContentView(R.layout.exelecstim_fragment)
public class IndExelecStimFragment extends BaseFragment {
    public static String TAG = "IndExelecStimFragment";

    @ViewInject(R.id.top_view)
    private TopBarView top_bar;
    @ViewInject(R.id.tv_bt_state)
    private TextView tv_bt_state;
    @ViewInject(R.id.tv_bt_tip)
    private TextView tv_bt_tip;
    @ViewInject(R.id.tv_music_name)
    private TextView tv_music_name;
    @ViewInject(R.id.tv_music_state)
    private TextView tv_music_state;
    @ViewInject(R.id.btn_switch)
    private Button btn_switch;
    /**
     * Whether this screen last switched stimulation on; every new instance starts with it off.
     */
    private boolean stimOn = false;

    public static IndExelecStimFragment newInstance() {
        IndExelecStimFragment fragment = new IndExelecStimFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        top_bar.setTitle("电刺激");
        btn_switch.setText("开启刺激");
        btn_switch.setOnClickListener(v -> onSwitchClicked());
    }

    @Override
    public void onResume() {
        super.onResume();
        updateBlueToothState();
        // Restores the state label from MainActivity.curPlayState on every resume; the music name
        // is set only by player events.
        tv_music_state.setText(stateText(MainActivity.curPlayState));
    }

    public void updateBlueToothState() {
        // Returns early before views are injected, while tv_bt_state is still null, or when the
        // host is not MainActivity.
        if (tv_bt_state == null || !(getActivity() instanceof MainActivity)) return;
        boolean connected = ((MainActivity) getActivity()).isBlueToothConnected();
        tv_bt_state.setText(connected ? "已连接" : "未连接");
        if (connected) {
            setBluetoothLimitsTip("");
        } else if (stimOn) { // the device dropped: stimulation is off
            stimOn = false;
            BlueState.starttime = 0;
            btn_switch.setText("开启刺激");
        }
    }

    public void setBluetoothLimitsTip(String tip) {
        if (tv_bt_tip != null) tv_bt_tip.setText(tip);
    }

    public void updateStateByMusicCallback(MainEvent_CurPlay curPlay) {
        if (curPlay == null || tv_music_name == null) return;
        MusicVo_Entity music = curPlay.getMusicVo_entity();
        if (music != null) tv_music_name.setText(music.getName());
        tv_music_state.setText(stateText(curPlay.getPlayState()));
    }

    /**
     * A null or unknown state reads as stopped.
     */
    private static String stateText(String state) {
        if (MusicService.STATE_PLAY.equals(state)) return "播放中";
        if (MusicService.STATE_PAUSE.equals(state)) return "已暂停";
        return "已停止";
    }

    /**
     * Without a link it shows a tip, asks MainActivity to connect and leaves stimOn as it was.
     * Otherwise it flips stimOn. Switching on records the start time, enables notifications, then
     * writes "01". Switching off writes "00" first, and only then disables notifications and
     * clears the start time.
     */
    public void onSwitchClicked() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        if (!activity.isBlueToothConnected()) {
            setBluetoothLimitsTip("请先连接蓝牙设备");
            activity.connectBlueTooth();
            return;
        }
        stimOn = !stimOn;
        if (stimOn) {
            BlueState.starttime = System.currentTimeMillis();
            activity.blueToothNotify();
            activity.writeBA("01");
        } else {
            activity.writeBA("00");
            activity.blueToothUnnotify();
            BlueState.starttime = 0;
        }
        btn_switch.setText(stimOn ? "关闭刺激" : "开启刺激");
    }
}
