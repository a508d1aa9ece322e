// Stand-in for BluetoothKit's BleNotifyResponse (not served by any registry): callback, code 0 = success, -1 = failure.
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
