// Stand-in for RxTool's RxToast (com.tamsiree.rxkit.view, not served by any registry): plain Toasts; the icon flag is ignored.
package com.tamsiree.rxkit.view;

import android.content.Context;
import android.widget.Toast;

public class RxToast {
    public static Toast error(Context c, String msg, int duration, boolean withIcon) {
        return Toast.makeText(c, msg, duration);
    }

    public static Toast success(Context c, String msg, int duration, boolean withIcon) {
        return Toast.makeText(c, msg, duration);
    }

    public static Toast warning(Context c, String msg, int duration, boolean withIcon) {
        return Toast.makeText(c, msg, duration);
    }
}
