/*
 * Template for simple screens. onCreate sets the shared layout, finds its views, and then calls
 * title() and content() in that order. Subclasses may therefore read Intent extras inside those
 * hooks, but must add their own views only after super.onCreate returns. The action button is
 * shown only when showAction is called, and member() formats a member record for content().
 */
package com.dalralio.yinbiqing.activity;

import Bean.VipVo_Entity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralio.yinbiqing.R;
import com.dalralio.yinbiqing.activity.base.BaseActivity;
import com.dalralio.yinbiqing.widget.TopBarView;

/**
 * 简单页面: R.layout.simple_page, 顶栏标题 + 返回, 一行内容; 其它视图由子类加进 content.
 */
public abstract class SimplePageActivity extends BaseActivity {
    protected TopBarView top_bar;
    protected LinearLayout content;
    protected TextView tv_content;
    protected Button btn_action;

    protected abstract String title();

    // null hides tv_content
    protected String content() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_page);
        top_bar = findViewById(R.id.top_view);
        content = findViewById(R.id.content);
        tv_content = findViewById(R.id.tv_content);
        btn_action = findViewById(R.id.btn_action);
        top_bar.setTitle(title());
        top_bar.getIv_left().setImageResource(R.drawable.back);
        top_bar.getIv_left().setVisibility(View.VISIBLE);
        // The back arrow closes the page with the reverse slide from finishActivity.
        top_bar.setLeftImgVListener(v -> finishActivity());
        String text = content();
        if (text == null) tv_content.setVisibility(View.GONE);
        else tv_content.setText(text);
    }

    /**
     * A subclass calls this after super.onCreate, since btn_action is found there.
     */
    protected void showAction(String text, View.OnClickListener l) {
        btn_action.setText(text);
        btn_action.setVisibility(View.VISIBLE);
        btn_action.setOnClickListener(l);
    }

    /**
     * Returns the login prompt for null; otherwise returns two lines holding nick and mobile.
     */
    protected static String member(VipVo_Entity vip) {
        if (vip == null) return "请先登录";
        return "昵称: " + vip.getNick() + "\n手机: " + vip.getMobile();
    }
}
