/*
 * Page with only a title; content() stays null, so no text line appears.
 */
package com.dalralio.yinbiqing.activity;

public class EarInputDataActivity extends SimplePageActivity {
    @Override
    protected String title() { return "添加测试数据"; }
}
