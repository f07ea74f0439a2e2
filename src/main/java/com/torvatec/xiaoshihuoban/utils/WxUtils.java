/*
 * Builds a WeChat web-page share request for the current user and hands it to the app's shared
 * WeChat API object. shareWeb reads the user's code, the config's share texts and the stored
 * openid in one pass, so all three must be ready before it is called. The logo thumbnail is
 * optional: the request is still sent if the logo can't be turned into bytes.
 */
package com.torvatec.xiaoshihuoban.utils;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.torvatec.xiaoshihuoban.MyApplication;
import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.Utils.BitmapUtil;
import com.torvatec.xiaoshihuoban.Utils.ConfigUtil;
import com.torvatec.xiaoshihuoban.Utils.SPUtil;
import com.torvatec.xiaoshihuoban.Utils.UserInfoUtil;
import com.torvatec.xiaoshihuoban.bean.ConfigBean;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class WxUtils {

    /**
     * Shares the current user's share page to WeChat: scene 0 a chat, 1 the moments. The title and
     * description come from the config, the thumbnail is the app logo.
     */
    public static void shareWeb(int scene) {
        Context context = MyApplication.getContext();
        WXWebpageObject webpageObject = new WXWebpageObject();
        // The link ends with the user's code as its query value, so each user's share differs only
        // in that code.
        webpageObject.webpageUrl = "http://m.vendor.example/video/share_qrcode.html?code=" + UserInfoUtil.getUser().getCode();
        WXMediaMessage message = new WXMediaMessage(webpageObject);
        ConfigBean config = ConfigUtil.getConfigInfo();
        message.title = config.getShare_title();
        // With no share content the description is left unset rather than assigned null.
        if (config.getShare_content() != null) {
            message.description = config.getShare_content();
        }
        try {
            // If decoding or converting the logo throws, the message goes out without a thumbnail.
            message.thumbData = BitmapUtil.bitmap2Bytes(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo), 32);
        } catch (Exception e) {
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond suffix gives each request its own transaction id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // Only scene 1 selects the timeline; 0 and any other value fall back to a chat session.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        req.userOpenId = SPUtil.getOpenid(context);
        MyApplication.mWxApi.sendReq(req);
    }
}
