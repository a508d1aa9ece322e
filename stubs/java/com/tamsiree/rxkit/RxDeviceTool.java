// Stand-in for RxTool's RxDeviceTool (com.tamsiree.rxkit, not served by any registry): build brand/model, app version.
package com.tamsiree.rxkit;

import android.content.Context;
import android.os.Build;

public class RxDeviceTool {
    public static String getBuildBrand() {
        return Build.BRAND;
    }

    public static String getBuildBrandModel() {
        return Build.MODEL;
    }

    public static String getAppVersionName(Context c) {
        return RxAppTool.getAppVersionName(c);
    }
}
