/*
 * Overlays a centred grey tip text and, through setRelevanceView, hides the view it stands in for
 * or keeps it usable. Each show call makes the tip visible and sets that view's visibility, and
 * hide removes the tip and restores the view. The two flags take effect only if they are set
 * before the matching show call.
 */
package com.dalralio.yinbiqing.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Shows loading / empty / load-failed text in place of its relevance view. */
public class LoadTipView extends FrameLayout {
    private final TextView tv_tip;
    private View relevanceView;
    private boolean canLoadAgain, emptyCanPullRefresh;

    public LoadTipView(Context context) {
        this(context, null);
    }

    public LoadTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tv_tip = new TextView(context);
        tv_tip.setTextColor(Color.GRAY);
        tv_tip.setTextSize(15);
        addView(tv_tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Stays hidden until a show method is called.
        setVisibility(GONE);
    }

    /** Whether the list stays usable (pull to reload) after a failed load. */
    public void setCanLoadAgain(boolean canLoadAgain) {
        this.canLoadAgain = canLoadAgain;
    }

    /** Whether the list stays usable (pull to refresh) while empty. */
    public void setEmptyCanPullRefresh(boolean emptyCanPullRefresh) {
        this.emptyCanPullRefresh = emptyCanPullRefresh;
    }

    public void setRelevanceView(View view) {
        relevanceView = view;
    }

    private void show(String text, boolean relevanceVisible) {
        tv_tip.setText(text);
        setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps the hidden view's layout space.
        if (relevanceView != null) relevanceView.setVisibility(relevanceVisible ? VISIBLE : INVISIBLE);
    }

    public void showLoading() {
        show("加载中...", false);
    }

    public void showEmpty(String text) {
        show(text, emptyCanPullRefresh);
    }

    public void showLoadFail() {
        // The flag picks both the text and whether the list stays visible for pull-to-retry.
        show(canLoadAgain ? "加载失败，请下拉重试" : "加载失败!", canLoadAgain);
    }

    public void hide() {
        setVisibility(GONE);
        if (relevanceView != null) relevanceView.setVisibility(VISIBLE);
    }
}
