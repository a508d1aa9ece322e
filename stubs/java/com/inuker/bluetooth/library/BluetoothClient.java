// Stand-in for BluetoothKit's BluetoothClient (not served by any registry): search runs a BLE scan through the
// BluetoothAdapter's BluetoothLeScanner for the request's duration; connect/notify/write reach a plain device
// stand-in per MAC, whose callbacks run at once.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.BluetoothLog;
import com.inuker.bluetooth.library.utils.ByteUtils;

import java.util.*;

public class BluetoothClient {
    // The device stand-in: while connected it takes every call and remembers it.
    private static class Device {
        boolean connected;
        final Set<UUID> services = new LinkedHashSet<>(), notifying = new HashSet<>();
        final Map<UUID, byte[]> written = new HashMap<>();
    }

    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, List<BleConnectStatusListener>> listeners = new HashMap<>();

    /**
     * The context is ignored here; the library uses it to reach the system Bluetooth service.
     */
    public BluetoothClient(Context context) {
    }

    private Device device(String mac) {
        if (!devices.containsKey(mac)) devices.put(mac, new Device());
        return devices.get(mac);
    }

    // the connected device, or null after logging the call
    private Device live(String what, String mac, UUID service, UUID character, byte[] value) {
        Device d = devices.get(mac);
        BluetoothLog.v(what + " " + mac + " " + service + " " + character + (value == null ? "" : " " + ByteUtils.byteToString(value)));
        if (d == null || !d.connected) return null;
        d.services.add(service);
        return d;
    }

    private void setConnected(String mac, boolean on) {
        Device d = device(mac);
        if (d.connected == on) return;
        d.connected = on;
        d.notifying.clear();
        if (listeners.containsKey(mac))
            for (BleConnectStatusListener l : new ArrayList<>(listeners.get(mac)))
                l.onConnectStatusChanged(mac, on ? 0x10 : 0x20); // connected / disconnected
    }

    public void search(SearchRequest request, final SearchResponse response) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        final ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                response.onDeviceFounded(new SearchResult(result.getDevice()));
            }

            @Override
            public void onScanFailed(int errorCode) {
                handler.removeCallbacksAndMessages(null);
                response.onSearchCanceled();
            }
        };
        response.onSearchStarted();
        try {
            scanner.startScan(callback);
        } catch (RuntimeException e) { // Bluetooth off (no scanner) or no BLUETOOTH_SCAN permission
            BluetoothLog.v("search: " + e);
            response.onSearchCanceled();
            return;
        }
        handler.postDelayed(() -> {
            try {
                scanner.stopScan(callback);
            } catch (RuntimeException e) {
                BluetoothLog.v("search: " + e);
            }
            response.onSearchStopped();
        }, request.getDuration());
    }

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        BluetoothLog.v("connect " + mac);
        setConnected(mac, true);
        // Unlike the library, no GATT connection is made: the call succeeds at once with code 0,
        // and the profile lists only services earlier passed to notify or write while connected,
        // so it is empty on a first connect.
        response.onResponse(0, new BleGattProfile(new ArrayList<>(device(mac).services)));
    }

    public void disconnect(String mac) {
        BluetoothLog.v("disconnect " + mac);
        setConnected(mac, false);
    }

    public int getConnectStatus(String mac) {
        return devices.containsKey(mac) && devices.get(mac).connected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        if (!listeners.containsKey(mac)) listeners.put(mac, new ArrayList<BleConnectStatusListener>());
        if (!listeners.get(mac).contains(listener)) listeners.get(mac).add(listener);
    }

    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        Device d = live("notify", mac, service, character, null);
        // No onNotify call is ever made here, so a notifying characteristic never delivers data as
        // it would in the library.
        if (d != null) d.notifying.add(character);
        response.onResponse(d == null ? -1 : 0);
    }

    public void unnotify(String mac, UUID service, UUID character, BleUnnotifyResponse response) {
        Device d = live("unnotify", mac, service, character, null);
        if (d != null) d.notifying.remove(character);
        response.onResponse(d == null ? -1 : 0);
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        Device d = live("write", mac, service, character, value);
        // The bytes are only stored, not sent to any device, and the copy keeps later changes to
        // the caller's array out of lastWritten.
        if (d != null) d.written.put(character, value.clone());
        response.onResponse(d == null ? -1 : 0);
    }

    // For runs and tests: the bytes the device last got on a characteristic, and whether it notifies.
    public byte[] lastWritten(String mac, UUID character) {
        return devices.containsKey(mac) ? devices.get(mac).written.get(character) : null;
    }

    public boolean isNotifying(String mac, UUID character) {
        return devices.containsKey(mac) && devices.get(mac).notifying.contains(character);
    }
}
