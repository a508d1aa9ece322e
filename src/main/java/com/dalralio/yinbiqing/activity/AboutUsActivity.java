/*
 * One-line page showing the app name followed by the version name read through RxAppTool.
 */
package com.dalralio.yinbiqing.activity;

import com.dalralio.yinbiqing.R;
import com.tamsiree.rxkit.RxAppTool;

public class AboutUsActivity extends SimplePageActivity {
    @Override
    protected String title() { return "关于我们"; }

    @Override
    protected String content() { return getString(R.string.app_name) + " " + RxAppTool.getAppVersionName(this); }
}
