// Stand-in for BluetoothKit's BleUnnotifyResponse (not served by any registry): callback, code 0 = success, -1 = failure.
package com.inuker.bluetooth.library.connect.response;

public interface BleUnnotifyResponse {
    void onResponse(int code);
}
