/*
 * Fragment that shows one article as a web page. The article id travels in the arguments Bundle,
 * which survives fragment re-creation. onCreateView builds a WebView pointed at the host's article
 * read URL for that id.
 */
package com.dalralio.yinbiqing.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import constants.Constants;

public class CBTFragment_Em extends Fragment {
    public static CBTFragment_Em newInstance(String articleId) {
        return withArticle(new CBTFragment_Em(), articleId);
    }

    /**
     * Shared by subclasses, so each factory sets the same articleId argument on an instance of its
     * own type.
     */
    static <T extends Fragment> T withArticle(T fragment, String articleId) {
        Bundle bundle = new Bundle();
        bundle.putString("articleId", articleId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.loadUrl(Constants.HOST + "/h5/article/read?articleId=" + getArguments().getString("articleId"));
        return webView;
    }
}
