package com.dalralio.yinbiqing.activity;

import android.content.pm.PackageManager;

public class AboutUsActivity extends SimplePageActivity {
    @Override
    protected String title() { return "关于我们"; }

    @Override
    protected String content() {
        PackageManager pm = getPackageManager();
        String version = "";
        try {
            version = pm.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return pm.getApplicationLabel(getApplicationInfo()) + " " + version;
    }
}
