/*
 * Robolectric tests that drive the account screens reached from the user centre
 * (recommend-a-friend sharing, VIP purchase, the VIP gate on VideoJointActivity, feedback and web
 * pages) against an AppServer obtained fresh in setUp. Most tests log in with
 * UserCentreTest.openUserCentre, then use openedBy to tap an entry until it yields an Intent,
 * which builds the next activity under test. Server answers are replaced mid-test with
 * TestSupport.answer, so the order matters: the default answers are exercised first, then the
 * overridden ones. Asynchronous results are awaited with TestSupport.idleUntil conditions bounded
 * by 10000, and tearDown logs out so no user carries into the next test.
 */
package com.torvatec.xiaoshihuoban.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.torvatec.xiaoshihuoban.MyApplication;
import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.TestSupport;
import com.torvatec.xiaoshihuoban.Utils.DialogUtil;
import com.torvatec.xiaoshihuoban.Utils.SPUtil;
import com.torvatec.xiaoshihuoban.Utils.UserInfoUtil;
import com.torvatec.xiaoshihuoban.activity.FeedbackActivity;
import com.torvatec.xiaoshihuoban.activity.OpenVipActivity;
import com.torvatec.xiaoshihuoban.activity.ShareActivity;
import com.torvatec.xiaoshihuoban.activity.UserCenterActivity;
import com.torvatec.xiaoshihuoban.activity.VideoJointActivity;
import com.torvatec.xiaoshihuoban.activity.WebviewActivity;
import com.torvatec.xiaoshihuoban.custom.ShareQRObject;
import com.torvatec.xiaoshihuoban.entity.Storage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.AppServer;

import static com.torvatec.xiaoshihuoban.TestSupport.text;
import static com.torvatec.xiaoshihuoban.user.UserCentreTest.VIP_BOB;
import static com.torvatec.xiaoshihuoban.user.UserCentreTest.answerVipBob;
import static com.torvatec.xiaoshihuoban.user.UserCentreTest.click;
import static com.torvatec.xiaoshihuoban.user.UserCentreTest.openUserCentre;
import static com.torvatec.xiaoshihuoban.user.UserCentreTest.openedBy;
import static com.torvatec.xiaoshihuoban.user.UserCentreTest.texts;
import static com.torvatec.xiaoshihuoban.user.UserCentreTest.waitForSharePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner supplies the Android framework on the JVM; shadowOf, ShadowToast and
 * ShadowDialog inspect its state.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * A new server per test; tests also pass it to TestSupport.answer to change its replies and
     * read what it received.
     */
    private AppServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer("");
    }

    @After
    public void tearDown() {
        // Stopped before logout, so anything the logout sends to the server finds none.
        server.stop();
        // the next test is a new start of the app: it keeps no user in memory
        UserInfoUtil.logout(RuntimeEnvironment.getApplication());
    }

    /** What the page's JavaScript does: calls the interface on a thread of its own. */
    private static void fromPage(Runnable call) throws InterruptedException {
        // The call runs off the main thread, as it would from a web page, so any UI work it posts
        // waits until the test idles the main looper.
        Thread thread = new Thread(call);
        thread.start();
        // The join is bounded: a call that hangs lets the test go on after 10000 ms, and the
        // assertions that follow fail instead of the test blocking.
        thread.join(10000);
    }

    @Test
    public void recommendToAFriendSavesThePictureAndShares() throws Exception {
        UserCenterActivity centre = openUserCentre("alice", "Alice").get();
        Intent intent = openedBy(centre, R.id.ll_recommand_to_friend);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        assertEquals("推荐好友", text(share, R.id.tv_title));
        WebView web = share.findViewById(R.id.webview);
        // The page URL carries alice's code 100001, the same code that names the saved picture and
        // ends both WeChat share URLs below.
        assertEquals("http://m.vendor.example/video/share_qrcode.html?code=100001", shadowOf(web).getLastLoadedUrl());
        // The object registered for the page under the name "android"; the test calls its methods
        // directly in place of the page's JavaScript.
        ShareQRObject page = (ShareQRObject) shadowOf(web).getJavascriptInterface("android");

        fromPage(page::savePic);
        // Runs what savePic posted to the main thread, including the toast checked below.
        shadowOf(Looper.getMainLooper()).idle();
        File saved = new File(Storage.getCameraDir(), "QR_CODE_100001.jpg");
        // A length above zero shows the picture was actually written, not just created empty.
        assertTrue(saved.length() > 0);
        assertEquals("已保存到相册：" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());

        // WeChat is not installed: the requests go out and sendReq answers false
        IWXAPI wx = MyApplication.mWxApi;
        // Synchronized because the proxy handler adds to these lists on the fromPage threads while
        // the test thread reads them.
        List<BaseReq> sent = Collections.synchronizedList(new ArrayList<>());
        List<Object> answers = Collections.synchronizedList(new ArrayList<>());
        // A dynamic proxy around the real API: every call is forwarded unchanged, and only sendReq
        // has its request and answer recorded, at matching indexes.
        MyApplication.mWxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    // Forwarding to the real API keeps its behaviour, so the recorded answers are
                    // what it really returned.
                    Object result = method.invoke(wx, args);
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                        answers.add(result);
                    }
                    return result;
                });
        try {
            fromPage(page::share_friend);
            fromPage(page::share_moments);
        } finally {
            MyApplication.mWxApi = wx;
        }
        assertEquals(2, sent.size());
        // Compares by List.equals: the answers must be exactly [false, false].
        assertEquals(Collections.nCopies(2, false), answers);
        // Indexed in call order: share_friend goes to the session scene first, share_moments to
        // the timeline second.
        int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
        for (int i = 0; i < 2; i++) {
            SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(i);
            assertEquals(scenes[i], req.scene);
            assertEquals("小视伙伴：说话就能出字幕", req.message.title);
            assertEquals("录一段话，自动生成字幕视频，快来试试吧！", req.message.description);
            assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("code=100001"));
            // The openid openUserCentre stored for "alice", so the request names the logged-in
            // user.
            assertEquals("openid-alice", req.userOpenId);
        }

        // The QQ share sends no WeChat request; it only shows the toast checked below once the
        // main looper runs.
        fromPage(page::share_qq);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("因QQ平台原因，暂时无法分享至QQ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openVipPaysAtTheConfigPriceAndStaysUnpaidUnlessTheServerSaysPaid() throws Exception {
        ActivityController<UserCenterActivity> centre = openUserCentre("alice", "Alice");
        // Ensures the config has been read before the VIP screen asks for its price.
        waitForSharePicture();
        Intent intent = openedBy(centre.get(), R.id.rl_open_vip);
        OpenVipActivity vip = Robolectric.buildActivity(OpenVipActivity.class, intent).setup().get();
        // The price text is filled asynchronously, so the test waits for it before paying.
        TestSupport.idleUntil(() -> "68元".equals(text(vip, R.id.tv_price)), 10000);

        click(vip.findViewById(R.id.tv_open_vip));
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("68元", ((TextView) pay.findViewById(R.id.tv_money)).getText().toString());
        click(pay.findViewById(R.id.tv_pay));
        // Paying with no method chosen only shows a toast and leaves the dialog open.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isShowing());
        click(pay.findViewById(R.id.rl_wx));
        click(pay.findViewById(R.id.tv_pay));
        assertFalse(pay.isShowing());
        String unpaid = vip.getString(R.string.pay_unfinished);
        // The server's default pay answer does not report the order as paid, so the state settles
        // on the unfinished text.
        TestSupport.idleUntil(() -> unpaid.equals(text(vip, R.id.tv_state)), 10000);
        assertEquals(unpaid, ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the centre has it show the user again; with no payment recorded the
        // label still invites opening VIP.
        centre.pause().resume();
        assertEquals(vip.getString(R.string.vip_goto_open), text(centre.get(), R.id.tv_open_vip));

        // only here, in test code, does the server take the payment
        TestSupport.answer(server, "/index.php/pay", "{\"code\":1,\"msg\":\"ok\",\"paid\":1}");
        TestSupport.answer(server, "/index.php/user/info", "{\"code\":1,\"msg\":\"ok\",\"data\":{\"code\":\"100001\",\"over_time\":4102444800,"
                + "\"fid\":\"\",\"nickname\":\"Alice\",\"avatar\":\"\",\"is_vip\":1,\"is_agent\":0,\"is_distribution\":0}}");
        // A second purchase through a new dialog, this time choosing the other payment method.
        click(vip.findViewById(R.id.tv_open_vip));
        Dialog payAgain = ShadowDialog.getLatestDialog();
        click(payAgain.findViewById(R.id.rl_zfb));
        click(payAgain.findViewById(R.id.tv_pay));
        String paid = vip.getString(R.string.pay_finished);
        TestSupport.idleUntil(() -> paid.equals(text(vip, R.id.tv_state)), 10000);
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(texts(success.getWindow().getDecorView()).contains(vip.getString(R.string.pay_success)));
        // Each poll pauses and resumes the centre again, giving it another chance to show the VIP
        // user info, until the label ends with the expiry suffix.
        TestSupport.idleUntil(() -> {
            centre.pause().resume();
            return text(centre.get(), R.id.tv_open_vip).endsWith("到期 >");
        }, 10000);
    }

    @Test
    public void openVipShowsThePriceWhenItIsTheFirstToAskForTheConfig() throws Exception {
        // startServer reset the config the app had read: this screen is the first to ask for it
        OpenVipActivity vip = Robolectric.buildActivity(OpenVipActivity.class).setup().get();
        // No Intent is passed; the price must still arrive from the config this screen requests
        // itself.
        TestSupport.idleUntil(() -> "68元".equals(text(vip, R.id.tv_price)), 10000);
    }

    @Test
    public void vipGateOffersOpeningVipToAUserWhoIsNone() throws Exception {
        // Alice's default user info is not VIP, so the gate below must refuse her.
        openUserCentre("alice", "Alice");
        VideoJointActivity joint = Robolectric.buildActivity(VideoJointActivity.class).setup().get();
        // The local-pictures entry is gated: a non-VIP gets a dialog instead of the picker.
        click(joint.findViewById(R.id.ll_local));
        Dialog needVip = ShadowDialog.getLatestDialog();
        assertTrue(needVip.isShowing());
        click(needVip.findViewById(R.id.tv_open_vip));
        assertFalse(needVip.isShowing());
        // The dialog's button starts OpenVipActivity from the joint screen.
        assertEquals(OpenVipActivity.class.getName(), shadowOf(joint).getNextStartedActivity().getComponent().getClassName());

        // Must precede opening bob's centre so the user info it loads is VIP_BOB.
        answerVipBob(server);
        openUserCentre("bob", "小波");
        VideoJointActivity vipJoint = Robolectric.buildActivity(VideoJointActivity.class).setup().get();
        click(vipJoint.findViewById(R.id.ll_local));
        // For a VIP the same tap starts the picker, whose Intent data is the external images URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(vipJoint).getNextStartedActivity().getData());
    }

    @Test
    public void storedVipUserPassesTheGateWithoutOpeningTheUserCentre() throws Exception {
        // a new start of the app: nothing in memory, the login and the user saved by the last read on the device
        ReflectionHelpers.setStaticField(UserInfoUtil.class, "user", null);
        // Only the saved login and user remain, so the gate has to read the stored user.
        TestSupport.saveLogin("openid-bob", "token-bob");
        SPUtil.saveUser(RuntimeEnvironment.getApplication(), VIP_BOB);
        VideoJointActivity joint = Robolectric.buildActivity(VideoJointActivity.class).setup().get();
        click(joint.findViewById(R.id.ll_local));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(joint).getNextStartedActivity().getData());
    }

    @Test
    public void feedbackIsSentThenThanksAndCloses() throws Exception {
        UserCenterActivity centre = openUserCentre("alice", "Alice").get();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                openedBy(centre, R.id.ll_feedback)).setup().get();

        // An empty text is refused with a toast and the screen stays open.
        click(feedback.findViewById(R.id.tv_send));
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.et)).setText("  字幕有时对不上  ");
        click(feedback.findViewById(R.id.tv_send));
        TestSupport.idleUntil(feedback::isFinishing, 10000);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The server's record holds exactly one entry, the trimmed text.
        assertEquals(Collections.singletonList("字幕有时对不上"), server.feedback());
    }

    /**
     * Builds the web page from the given Intent, then checks its title and the URL the WebView
     * last loaded.
     */
    private static void assertWebPage(Intent intent, String title, String url) {
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        assertEquals(title, text(page, R.id.tv_title));
        WebView web = page.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void webPagesShowTheirTitleAndTrimmedUrl() throws Exception {
        UserCenterActivity centre = openUserCentre("alice", "Alice").get();
        assertWebPage(openedBy(centre, R.id.ll_protocol_platform), "平台协议", "https://m.vendor.example/video/help.html");

        // the WeChat login dialog (nothing in the app opens it yet)
        DialogUtil.showWxLogin(centre);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_protocol));
        // The dialog's protocol link starts a page on the centre; its URL has a different host
        // from the centre's own protocol entry.
        assertWebPage(shadowOf(centre).getNextStartedActivity(), "协议", "https://app.example/video/help.html");
    }
}
