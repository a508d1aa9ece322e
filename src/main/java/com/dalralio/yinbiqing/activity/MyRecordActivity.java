/*
 * Shows the nick and mobile of a member passed as a Serializable extra under MACRO.NORMAL_OBJ, or
 * a login prompt when that extra is absent.
 */
package com.dalralio.yinbiqing.activity;

import Bean.VipVo_Entity;

import constants.MACRO;

public class MyRecordActivity extends SimplePageActivity {
    @Override
    protected String title() { return "我的记录"; }

    @Override
    protected String content() { return member((VipVo_Entity) getIntent().getSerializableExtra(MACRO.NORMAL_OBJ)); }
}
