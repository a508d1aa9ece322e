/*
 * Robolectric tests of the Bluetooth flows: picking a device on the 我的设备 page, the stimulation
 * tab's permission dialogs, its connection state and on/off switch, the main activity's notify and
 * write calls, and what happens with no stored MAC or no connection. What reached the device is
 * checked from the last log line under the BluetoothLog tag and from the bytes the shared
 * BluetoothClient last wrote to a characteristic. The click helpers idle the main looper
 * afterwards, so callbacks posted by the click run before the assertions.
 */
package com.dalralio.yinbiqing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import Bean.MusicVo_Entity;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalralio.yinbiqing.activity.MainActivity;
import com.dalralio.yinbiqing.utils.BlueState;
import com.inuker.bluetooth.ClientManager;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.utils.ByteUtils;
import constants.Constants;
import eventbus.MainEvent_CurPlay;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

public class BluetoothTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void grant() {
        // JUnit runs this after AppTest's startServer, because superclass @Before methods come
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH_CONNECT");
    }

    private static BluetoothClient bt() { return ClientManager.getClient(); }

    private static List<ShadowLog.LogItem> logs() { return ShadowLog.getLogsForTag("BluetoothLog"); }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    // the showing CustomDialog with this title, or null
    private static Dialog asking(String title) {
        // A dialog matches only while it is showing and only when it has a dialog_title view whose
        // text equals the title; if none matches, null is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(R.id.dialog_title);
            if (d.isShowing() && t != null && title.equals(t.getText().toString())) return d;
        }
        return null;
    }

    private static void agree(String title) {
        waitUntil(() -> asking(title) != null); // AndPermission checks off the main thread
        // Clicks the positive button, then idles the main looper so the step that follows the
        // acceptance has run before the caller continues.
        asking(title).findViewById(R.id.dialog_positive).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted to the main thread before the test
        // asserts on it.
        ShadowLooper.idleMainLooper();
    }

    // the last call the device stand-in logged; hex: the bytes it kept
    private static void sent(String mac, String what, String c, String hex) {
        // c is the two hex digits that pick the characteristic: "ba" gives
        // 0000ffba-0000-1000-8000-00805f9b34fb, under service
        // 0000fff0-0000-1000-8000-00805f9b34fb.
        String ch = "0000ff" + c + "-0000-1000-8000-00805f9b34fb";
        // The expected line is the operation, MAC, service UUID, characteristic UUID and, for
        // writes, the hex bytes, e.g. "write AA:00:00:00:00:02 0000fff0-... 0000ffba-... 01".
        assertEquals(what + " " + mac + " 0000fff0-0000-1000-8000-00805f9b34fb " + ch + (hex == null ? "" : " " + hex),
                logs().get(logs().size() - 1).msg);
        // For writes, the bytes the client kept must equal the logged hex as well.
        if (hex != null) assertEquals(hex, ByteUtils.byteToString(bt().lastWritten(mac, UUID.fromString(ch))));
    }

    @Test
    public void myDevicesListsDevicesAndTapStoresAndConnects() {
        String mac = "AA:00:00:00:00:01";
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        MainActivity main = startMain();
        // The user tab's grid has 我的设备 as its first entry, and tapping it starts the device page.
        click(main, R.id.view_index_user);
        RecyclerView grid = main.findViewById(R.id.recycler);
        RecyclerView.ViewHolder item = grid.findViewHolderForAdapterPosition(0);
        assertEquals("我的设备", ((TextView) item.itemView.findViewById(R.id.name)).getText().toString());
        item.itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The device page is built from the intent that the tap recorded, since Robolectric does
        // not launch it.
        Activity devices = Robolectric.buildActivity(com.inuker.bluetooth.MainActivity.class, intent).setup().get();
        // Child 2 of the content container is the ListView that the page adds.
        ListView list = (ListView) ((android.view.ViewGroup) devices.findViewById(R.id.content)).getChildAt(2);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // mac is reported twice with the same name, so the second report adds no row and the list
        // ends with two rows.
        for (String found : new String[] {mac, "AA:00:00:00:00:09", mac}) { // a scan reports a device again
            BluetoothDevice device = adapter.getRemoteDevice(found);
            shadowOf(device).setName(found.equals(mac) ? "刺激仪" : "耳机");
            // Each result goes to every registered scan callback, as a scanner would deliver it.
            for (ScanCallback c : scanner.getScanCallbacks()) c.onScanResult(1, new ScanResult(device, null, -50, 0));
        }
        assertEquals(2, list.getCount());
        assertEquals("刺激仪\n" + mac, list.getItemAtPosition(0));
        // Advancing 5 s reaches the scan's 5000 ms limit, after which no scan callback remains
        // registered.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(scanner.getScanCallbacks().isEmpty());
        shadowOf(list).performItemClick(0);
        assertEquals(mac, Constants.GET_SPU_BLUETOOTH(app));
        assertEquals(2, bt().getConnectStatus(mac));
        assertTrue(devices.isFinishing());
    }

    @Test
    public void stimTabAsksOnceShowsStateAndSwitchesStimulation() {
        String mac = "AA:00:00:00:00:02";
        // The MAC is stored before the main activity starts, so the stim tab has a device to
        // connect to.
        Constants.SET_SPU_BLUETOOTH(app, mac);
        MainActivity main = startMain();
        click(main, R.id.view_index_exelecstim);
        // The location dialog comes first and the Bluetooth one second; accepting both stores
        // "yes" as the permission state.
        agree("定位权限说明");
        agree("蓝牙权限说明");
        assertEquals("yes", Constants.Get_Perm_State(app));
        assertEquals("已连接", text(main, R.id.tv_bt_state));
        MusicVo_Entity music = new MusicVo_Entity();
        music.setName("雨声");
        // A play event with state "pause" updates the tab's music name and shows 已暂停.
        EventBus.getDefault().post(new MainEvent_CurPlay(music, "pause", null));
        assertEquals("雨声", text(main, R.id.tv_music_name));
        assertEquals("已暂停", text(main, R.id.tv_music_state));

        // Switching on sets BlueState.starttime, enables notifications on characteristic ba and
        // writes 01 to it.
        click(main, R.id.btn_switch);
        assertTrue(BlueState.starttime > 0);
        assertTrue(bt().isNotifying(mac, UUID.fromString("0000ffba-0000-1000-8000-00805f9b34fb")));
        sent(mac, "write", "ba", "01");
        assertEquals("关闭刺激", text(main, R.id.btn_switch));

        bt().disconnect(mac); // the device drops while stimulating
        // The drop alone, with no click, resets the state label, the button text and the start
        // time.
        assertEquals("未连接", text(main, R.id.tv_bt_state));
        assertEquals("开启刺激", text(main, R.id.btn_switch));
        assertEquals(0, BlueState.starttime);
        // Leaving and reopening the tab must not ask again once the state is "yes", and the tab
        // reconnects by itself.
        click(main, R.id.view_index_first);
        click(main, R.id.view_index_exelecstim);
        assertNull(asking("定位权限说明"));
        waitUntil(() -> "已连接".equals(text(main, R.id.tv_bt_state)));
        click(main, R.id.btn_switch);
        sent(mac, "write", "ba", "01");
        // Switching off leaves 00 as the last bytes written to ba and unnotify as the last logged
        // call.
        click(main, R.id.btn_switch);
        sent(mac, "unnotify", "ba", null);
        assertEquals("00", ByteUtils.byteToString(bt().lastWritten(mac, UUID.fromString("0000ffba-0000-1000-8000-00805f9b34fb"))));
        assertEquals(0, BlueState.starttime);
    }

    @Test
    public void mainActivityCallsReachTheDevice() {
        String mac = "AA:00:00:00:00:03";
        Constants.SET_SPU_BLUETOOTH(app, mac);
        MainActivity main = startMain();
        main.connectBlueTooth();
        // A second connect while already connected must not log another connect.
        main.connectBlueTooth();
        assertTrue(main.isBlueToothConnected());
        assertEquals(1, logs().stream().filter(l -> l.msg.equals("connect " + mac)).count());
        main.blueToothNotify();
        sent(mac, "notify", "ba", null);
        assertTrue(bt().isNotifying(mac, UUID.fromString("0000ffba-0000-1000-8000-00805f9b34fb")));
        main.blueToothUnnotify();
        sent(mac, "unnotify", "ba", null);
        main.writeBA("0A1B");
        sent(mac, "write", "ba", "0A1B");
        main.writeBB("02");
        sent(mac, "write", "bb", "02");
        main.writeB9("FF03");
        sent(mac, "write", "b9", "FF03");
        // A single hex digit is padded: "5" reaches the device as 05.
        main.writeB8("5");
        sent(mac, "write", "b8", "05");
        // Converting hex to binary and back returns the same upper-case string.
        assertEquals("00A1FF", main.binaryToHexString(main.hexStringToBinary("00A1FF")));
    }

    @Test
    public void noMacOrNotConnectedSendsNothingAndSwitchConnects() {
        // Presetting "yes" lets the tab open without the dialogs that agree() would otherwise have
        // to accept.
        Constants.Set_Perm_State(app, "yes");
        MainActivity main = startMain();
        click(main, R.id.view_index_exelecstim);
        // The log size is taken here, so none of the calls below may add a line.
        int n = logs().size();
        main.connectBlueTooth();
        main.blueToothNotify();
        main.blueToothUnnotify();
        main.writeBA("01");
        main.writeBB("01");
        main.writeB8("1");
        main.writeB9("01");
        click(main, R.id.btn_switch);
        assertEquals(n, logs().size());
        assertFalse(main.isBlueToothConnected());
        assertEquals("请先连接蓝牙设备", text(main, R.id.tv_bt_tip));
        assertEquals("未连接", text(main, R.id.tv_bt_state));

        String mac = "AA:00:00:00:00:04";
        Constants.SET_SPU_BLUETOOTH(app, mac);
        // Storing a MAC alone does not connect, and writes stay unsent until a connection exists.
        assertFalse(main.isBlueToothConnected());
        main.writeBA("01");
        assertNull(bt().lastWritten(mac, UUID.fromString("0000ffba-0000-1000-8000-00805f9b34fb")));
        // With a MAC but no connection, the switch connects instead of starting stimulation: the
        // tip clears and starttime stays 0.
        click(main, R.id.btn_switch);
        assertEquals("已连接", text(main, R.id.tv_bt_state));
        assertEquals("", text(main, R.id.tv_bt_tip));
        assertEquals(0, BlueState.starttime);
    }
}
