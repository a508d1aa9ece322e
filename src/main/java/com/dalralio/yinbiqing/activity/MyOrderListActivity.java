/*
 * Title-only page; content() is inherited and returns null.
 */
package com.dalralio.yinbiqing.activity;

public class MyOrderListActivity extends SimplePageActivity {
    @Override
    protected String title() { return "我的订单"; }
}
