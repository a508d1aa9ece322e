// Stand-in for BluetoothKit's BleWriteResponse (not served by any registry): callback, code 0 = success, -1 = failure.
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {
    void onResponse(int code);
}
