// Stand-in for BluetoothKit's BleConnectResponse (not served by any registry): callback, code 0 = success, -1 = failure.
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile profile);
}
