/*
 * title() also reads the mode extra, because SimplePageActivity calls it early in onCreate; a
 * missing extra means pwd_formfind.
 */
package com.dalralio.yinbiqing.activity;

public class FindPasswordActivity extends SimplePageActivity {
    public static final int pwd_formfind = 1;
    private int mode;

    @Override
    protected String title() {
        mode = getIntent().getIntExtra("mode", pwd_formfind);
        return "找回密码";
    }
}
