package com.dalralio.yinbiqing.activity;

/** The behaviour-therapy page: the same article view as CBTFragment_Em. */
public class CBTFragment_XW extends CBTFragment_Em {
    public static CBTFragment_XW newInstance(String articleId) {
        return withArticle(new CBTFragment_XW(), articleId);
    }
}
