// Stand-in for BluetoothKit's BluetoothLog (not served by any registry): verbose log with tag "BluetoothLog".
package com.inuker.bluetooth.library.utils;

import android.util.Log;

public class BluetoothLog {
    public static void v(String msg) {
        Log.v("BluetoothLog", msg);
    }
}
