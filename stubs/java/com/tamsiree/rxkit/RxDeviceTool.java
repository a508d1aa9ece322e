// Stand-in for RxTool's RxDeviceTool (com.tamsiree.rxkit, not served by any registry): build brand and model.
package com.tamsiree.rxkit;

import android.os.Build;

public class RxDeviceTool {
    public static String getBuildBrand() {
        return Build.BRAND;
    }

    public static String getBuildBrandModel() {
        return Build.MODEL;
    }
}
