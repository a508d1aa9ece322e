/*
 * Shows the logged-in member's nick and mobile, or a login prompt when no member is cached.
 */
package com.dalralio.yinbiqing.activity;

import com.dalralio.yinbiqing.MyApplication;

public class MyDataActivity extends SimplePageActivity {
    @Override
    protected String title() { return "个人资料"; }

    @Override
    protected String content() { return member(MyApplication.getInstance().getVipVo_entity()); }
}
