/*
 * Page with a title only; no text line is shown.
 */
package com.dalralio.yinbiqing.activity;

public class MyDoctorListActivity extends SimplePageActivity {
    @Override
    protected String title() { return "我的医生"; }
}
