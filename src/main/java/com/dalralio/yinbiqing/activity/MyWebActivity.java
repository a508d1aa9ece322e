/*
 * Full-page WebView below the top bar, which loads the url extra under the title extra.
 */
package com.dalralio.yinbiqing.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页: extras "url", "title"
 */
public class MyWebActivity extends SimplePageActivity {
    @Override
    protected String title() { return getIntent().getStringExtra("title"); }

    @Override
    protected String content() { return null; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        content.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
