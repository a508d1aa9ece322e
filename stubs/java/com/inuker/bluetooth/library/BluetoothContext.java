// Stand-in for BluetoothKit's BluetoothContext (com.inuker.bluetooth.library, not served by any registry): holds the app context.
package com.inuker.bluetooth.library;

import android.content.Context;

public class BluetoothContext {
    private static Context context;

    public static void set(Context c) {
        context = c.getApplicationContext();
    }

    public static Context get() {
        return context;
    }
}
