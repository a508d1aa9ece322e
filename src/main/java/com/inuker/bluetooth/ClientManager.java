/*
 * Hands out one shared BluetoothClient, created on the first request from BluetoothContext and
 * reused by each later caller.
 */
package com.inuker.bluetooth;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.BluetoothContext;

public class ClientManager {
    private static BluetoothClient mClient;

    public static synchronized BluetoothClient getClient() {
        if (mClient == null) mClient = new BluetoothClient(BluetoothContext.get());
        return mClient;
    }
}
