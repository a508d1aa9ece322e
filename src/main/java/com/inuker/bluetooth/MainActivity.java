/*
 * Shows a page that runs a 5-second BLE scan and fills a list with one "name\nMAC" row per device,
 * skipping rows already present. Tapping a row takes the text after the last newline as the MAC
 * and stores it in preferences through Constants. It then connects through the app's main activity
 * when getMainActivity returns one; otherwise it connects directly through the shared
 * BluetoothClient and ignores the response. The page then finishes.
 */
package com.inuker.bluetooth;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalralio.yinbiqing.activity.SimplePageActivity;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import constants.Constants;

/**
 * 我的设备: 搜索 BLE 设备, 列出 "名称\nMAC"; 点击保存 MAC 并连接.
 */
public class MainActivity extends SimplePageActivity {
    private ArrayAdapter<String> adapter;

    @Override
    protected String title() { return "我的设备"; }

    @Override
    protected String content() { return null; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        content.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String item = adapter.getItem(position);
            // Splitting at the last newline still yields the address when a name itself contains a
            // newline: "A\nB\nAA:00:00:00:00:01" gives "AA:00:00:00:00:01".
            onDeviceClicked(item.substring(item.lastIndexOf('\n') + 1));
        });
        ClientManager.getClient().search(new SearchRequest.Builder().searchBluetoothLeDevice(5000).build(), new SearchResponse() {
            @Override
            public void onSearchStarted() {
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                String item = device.getName() + "\n" + device.getAddress();
                // A scan reports the same device repeatedly, and getPosition compares row strings,
                // so an identical name and address is added once. A device reported under a
                // different name adds a second row.
                if (adapter.getPosition(item) < 0) adapter.add(item);
            }

            @Override
            public void onSearchStopped() {
            }

            @Override
            public void onSearchCanceled() {
            }
        });
    }

    private void onDeviceClicked(String mac) {
        Constants.SET_SPU_BLUETOOTH(this, mac);
        // When getMainActivity returns null, the connect is issued here instead, with default
        // options.
        com.dalralio.yinbiqing.activity.MainActivity main = com.dalralio.yinbiqing.activity.MainActivity.getMainActivity();
        if (main != null) {
            main.connectBlueTooth();
        } else {
            ClientManager.getClient().connect(mac, new BleConnectOptions.Builder().build(), new BleConnectResponse() {
                @Override
                public void onResponse(int code, BleGattProfile data) {
                }
            });
        }
        finish();
    }
}
