/*
 * Title-only page; content() stays null.
 */
package com.dalralio.yinbiqing.activity;

public class PatientsSearchActivity extends SimplePageActivity {
    @Override
    protected String title() { return "我的患者"; }
}
