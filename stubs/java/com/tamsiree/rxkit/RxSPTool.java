// Stand-in for RxTool's RxSPTool (com.tamsiree.rxkit, not served by any registry): strings in SharedPreferences "rx_sp".
package com.tamsiree.rxkit;

import android.content.Context;
import android.content.SharedPreferences;

public class RxSPTool {
    private static SharedPreferences sp(Context c) {
        return c.getSharedPreferences("rx_sp", Context.MODE_PRIVATE);
    }

    public static void putString(Context c, String key, String value) {
        sp(c).edit().putString(key, value).apply();
    }

    // "" when unset
    public static String getString(Context c, String key) {
        return sp(c).getString(key, "");
    }

    public static void remove(Context c, String key) {
        sp(c).edit().remove(key).apply();
    }
}
