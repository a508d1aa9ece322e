// Stand-in for RxTool (com.tamsiree.rxkit, not served by any registry): init; the stand-in tools need no setup.
package com.tamsiree.rxkit;

import android.content.Context;

public class RxTool {
    public static void init(Context context) {
    }
}
