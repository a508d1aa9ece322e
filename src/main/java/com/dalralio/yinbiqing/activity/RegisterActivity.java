/*
 * Page with a title only; the text line is hidden.
 */
package com.dalralio.yinbiqing.activity;

public class RegisterActivity extends SimplePageActivity {
    @Override
    protected String title() { return "注册"; }
}
