// Stand-in for RxTool's RxAppTool (com.tamsiree.rxkit, not served by any registry): app package and version.
package com.tamsiree.rxkit;

import android.content.Context;
import android.content.pm.PackageInfo;

public class RxAppTool {
    public static String getAppPackageName(Context c) {
        return c.getPackageName();
    }

    public static int getAppVersionCode(Context c) {
        PackageInfo p = info(c);
        return p == null ? -1 : p.versionCode;
    }

    public static String getAppVersionName(Context c) {
        PackageInfo p = info(c);
        return p == null ? null : p.versionName;
    }

    private static PackageInfo info(Context c) {
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
