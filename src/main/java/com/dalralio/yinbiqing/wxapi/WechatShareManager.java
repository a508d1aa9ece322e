/*
 * Sends plain-text shares to WeChat through the WeChat Open SDK. A single instance, built lazily
 * from the application context, creates the IWXAPI and registers the app ID once. shareByWebchat
 * then wraps the text of a ShareContent into a text message request and hands it to that API.
 * ShareContentText is the concrete content type, and getShareContentText is a factory for it.
 */
package com.dalralio.yinbiqing.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享 (文本), 经微信开放 SDK 交给微信客户端.
 */
public class WechatShareManager {
    // 设置项: 发布者在微信开放平台申请的 AppID
    public static final String APP_ID = "wx_app_id_placeholder";

    private static WechatShareManager instance;
    private final IWXAPI api;

    private WechatShareManager(Context context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
    }

    public static synchronized WechatShareManager getInstance(Context context) {
        // Keeps the application context rather than the context passed in, so the singleton holds
        // no Activity; synchronized stops two threads from each creating an instance.
        if (instance == null) instance = new WechatShareManager(context.getApplicationContext());
        return instance;
    }

    public abstract static class ShareContent {
        public abstract String getContent();
    }

    public static class ShareContentText extends ShareContent {
        private final String content;

        public ShareContentText(String content) {
            this.content = content;
        }

        @Override
        public String getContent() {
            return content;
        }
    }

    public ShareContent getShareContentText(String content) {
        return new ShareContentText(content);
    }

    /** scene 0: 会话, 其它: 朋友圈 */
    public void shareByWebchat(ShareContent shareContent, int scene) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = shareContent.getContent();
        WXMediaMessage msg = new WXMediaMessage(textObject);
        msg.description = shareContent.getContent();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags the request with "text" followed by the current time in milliseconds.
        req.transaction = "text" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }
}
