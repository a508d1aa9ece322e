/*
 * Page with a title only; the inherited content() returns null.
 */
package com.dalralio.yinbiqing.activity;

public class FeedBackActivity extends SimplePageActivity {
    @Override
    protected String title() { return "意见反馈"; }
}
