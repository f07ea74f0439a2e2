/*
 * Robolectric tests of UserCenterActivity and the proxy and distribution centres, plus the static
 * helpers AccountScreensTest imports: VIP_BOB and answerVipBob make the server report a VIP,
 * openUserCentre logs in and waits for the server's nickname, and waitForSharePicture, openedBy,
 * texts and click support the screens. The helpers share one pattern: act on the main thread, idle
 * its looper, then poll with TestSupport.idleUntil until the server's asynchronous answer is
 * visible. The accounts alice, bob, carol and dave get different default user info from the
 * server, as the assertions show: referrer, agent and distributor flags differ. tearDown logs out
 * so no in-memory user reaches the next test.
 */
package com.torvatec.xiaoshihuoban.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvatec.xiaoshihuoban.Constants;
import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.TestSupport;
import com.torvatec.xiaoshihuoban.Utils.SPUtil;
import com.torvatec.xiaoshihuoban.Utils.UserInfoUtil;
import com.torvatec.xiaoshihuoban.activity.DistributionCenterActivity;
import com.torvatec.xiaoshihuoban.activity.ProxyCenterActivity;
import com.torvatec.xiaoshihuoban.activity.UserCenterActivity;
import com.torvatec.xiaoshihuoban.bean.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import stubserver.AppServer;

import static com.torvatec.xiaoshihuoban.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    /**
     * A new server per test; answerVipBob changes its replies for the rest of that test.
     */
    private AppServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer("");
    }

    @After
    public void tearDown() {
        server.stop();
        // the next test is a new start of the app: it keeps no user in memory
        UserInfoUtil.logout(RuntimeEnvironment.getApplication());
    }

    /** Bob's user info as an active VIP's (till 2100); no stand-in makes a VIP, only test code. */
    static final String VIP_BOB = "{\"code\":\"100002\",\"over_time\":4102444800,\"fid\":\"100003\",\"nickname\":\"小波\","
            + "\"avatar\":\"\",\"is_vip\":1,\"is_agent\":0,\"is_distribution\":1}";

    /** Test code only: the server answers bob's user info as VIP_BOB. */
    static void answerVipBob(AppServer server) {
        // Wraps VIP_BOB in the server's success envelope (code 1, msg ok); it answers every later
        // user info request, so it must come before opening bob's centre.
        TestSupport.answer(server, "/index.php/user/info", "{\"code\":1,\"msg\":\"ok\",\"data\":" + VIP_BOB + "}");
    }

    /** The device's stored login, then the user centre once the server's user info is shown. */
    static ActivityController<UserCenterActivity> openUserCentre(String who, String nickname) throws InterruptedException {
        // The login is keyed by the name: "alice" gives openid-alice and token-alice, which the
        // share test checks.
        TestSupport.saveLogin("openid-" + who, "token-" + who);
        // setup() runs create, start and resume, so the centre has already asked the server for
        // the user.
        ActivityController<UserCenterActivity> controller = Robolectric.buildActivity(UserCenterActivity.class).setup();
        // The nickname appears only once the server's user info has arrived, so later assertions
        // see server data; the controller is returned so callers can pause, resume or destroy it.
        TestSupport.idleUntil(() -> nickname.equals(text(controller.get(), R.id.tv_name)), 10000);
        return controller;
    }

    /** Waits until the user centre has saved the config's share picture (so the config is read). */
    static void waitForSharePicture() throws InterruptedException {
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "新建文件夹");
        TestSupport.idleUntil(() -> {
            // listFiles returns null while the folder does not exist yet, hence the null check
            // below.
            File[] saved = pictures.listFiles((dir, name) -> name.endsWith(".jpg"));
            // Only the first match is checked, and it must be non-empty so a file just created
            // with no bytes does not count.
            return saved != null && saved.length > 0 && saved[0].length() > 0;
        }, 10000);
    }

    /** Taps the entry until it starts a screen (its data arrives from the server meanwhile). */
    static Intent openedBy(Activity activity, int id) throws InterruptedException {
        // A one-element array lets the lambda hand the started Intent back out.
        Intent[] started = new Intent[1];
        TestSupport.idleUntil(() -> {
            // Each poll taps again, because a tap made before the server's data arrives may start
            // nothing.
            click(activity.findViewById(id));
            // getNextStartedActivity consumes the Intent, so a later call on the same activity
            // sees only newer starts.
            started[0] = shadowOf(activity).getNextStartedActivity();
            return started[0] != null;
        }, 10000);
        return started[0];
    }

    /** The texts of the text views under the view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static void click(View view) {
        // performClick runs the listener at once; the idle then runs what it posted to the main
        // thread, such as dialogs and toasts.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Public and static so EventBus can reach its subscriber method; it keeps every MessageEvent
     * posted while registered.
     */
    public static class LogoutEvents {
        final List<MessageEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(MessageEvent event) {
            events.add(event);
        }
    }

    @Test
    public void userCentreShowsTheUserAndItsActionsWork() throws Exception {
        // the cache holds one 2 KB file
        File temp = new File(Constants.DIR_TEMP);
        if (temp.exists()) {
            try (Stream<Path> paths = Files.walk(temp.toPath())) {
                // Reverse order visits children before their folders, since File.delete does not
                // remove a non-empty folder.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        temp.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(temp, "part.pcm"))) {
            // 2048 zero bytes, 2048 / 1024 = 2, which the centre shows as "2.00KB".
            out.write(new byte[2048]);
        }
        UserCenterActivity activity = openUserCentre("alice", "Alice").get();
        assertEquals("ID:100001", text(activity, R.id.tv_id));
        assertEquals(activity.getString(R.string.vip_goto_open), text(activity, R.id.tv_open_vip));
        // Alice has no referrer, so the field is blank.
        assertEquals("", text(activity, R.id.tv_refer));
        assertEquals("2.00KB", text(activity, R.id.tv_cache_size));
        ImageView head = activity.findViewById(R.id.img_head);
        // The default head's constant state, for telling it apart from the loaded avatar.
        Drawable.ConstantState noAvatar = activity.getResources().getDrawable(R.mipmap.icon_head_default, null).getConstantState();
        // the avatar from the server replaces the default head
        TestSupport.idleUntil(() -> head.getDrawable() != null && head.getDrawable().getConstantState() != noAvatar, 10000);

        // the config's share picture is saved under Pictures
        waitForSharePicture();

        // clear cache
        click(activity.findViewById(R.id.ll_clear));
        // Clearing deletes the cached file and hides the size.
        assertFalse(new File(temp, "part.pcm").exists());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_cache_size).getVisibility());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(texts(notice.getWindow().getDecorView()).contains(activity.getString(R.string.clear_finish)));
        assertTrue(notice.isShowing());
        // Advances the clock 1500 ms, after which the notice has closed by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(notice.isShowing());

        // bind a referrer
        click(activity.findViewById(R.id.ll_referrer));
        Dialog bind = ShadowDialog.getLatestDialog();
        // The code field is the first child of the pwd group.
        EditText code = (EditText) ((ViewGroup) bind.findViewById(R.id.pwd)).getChildAt(0);
        code.setText("100003");
        click(bind.findViewById(R.id.tv_confirm));
        // The referrer text changes only after the server accepts the bind.
        TestSupport.idleUntil(() -> "100003".equals(text(activity, R.id.tv_refer)), 10000);
        assertFalse(bind.isShowing());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        // contact service
        click(activity.findViewById(R.id.ll_service));
        Dialog service = ShadowDialog.getLatestDialog();
        assertEquals("客服微信：xsp-service", ((TextView) service.findViewById(R.id.tv_wx)).getText().toString());
        assertEquals("400-800-1234", ((TextView) service.findViewById(R.id.tv_phone)).getText().toString());
        ImageView qr = service.findViewById(R.id.img_wx);
        TestSupport.idleUntil(() -> qr.getDrawable() != null, 10000);
        service.dismiss();

        // log out
        LogoutEvents events = new LogoutEvents();
        // Registered before logging out so the event is caught; unregistered in finally so a
        // failed click leaves no subscriber on the shared bus.
        EventBus.getDefault().register(events);
        try {
            click(activity.findViewById(R.id.tv_logout));
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        } finally {
            EventBus.getDefault().unregister(events);
        }
        // Exactly one event, and it reports a logout (isLogin false).
        assertEquals(1, events.events.size());
        assertFalse(events.events.get(0).isLogin());
        // Logout leaves the stored openid and token empty, not absent.
        assertEquals("", SPUtil.getOpenid(activity));
        assertEquals("", SPUtil.getToken(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reopenedUserCentreSharesALivePicture() throws Exception {
        ActivityController<UserCenterActivity> first = openUserCentre("alice", "Alice");
        waitForSharePicture();
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "新建文件夹");
        // Count before reopening, to prove the second centre saves another picture.
        int saved = pictures.listFiles().length;
        // Destroys the first centre before the second opens.
        first.pause().stop().destroy();
        // the picture comes from the image cache this time; the share dialog uses it
        openUserCentre("alice", "Alice");
        TestSupport.idleUntil(() -> pictures.listFiles().length > saved, 10000);
        // The shared static bitmap must still be usable after the first centre was destroyed.
        assertFalse(UserCenterActivity.bitmapShare.isRecycled());
    }

    @Test
    public void proxyAndDistributionCentresShowTheAccounts() throws Exception {
        // Dave's default user info opens both centres.
        UserCenterActivity activity = openUserCentre("dave", "大卫").get();

        Intent proxyIntent = openedBy(activity, R.id.ll_proxy);
        ProxyCenterActivity proxy = Robolectric.buildActivity(ProxyCenterActivity.class, proxyIntent).setup().get();
        assertEquals("浙江省杭州市", text(proxy, R.id.tv_area));
        assertEquals("5", text(proxy, R.id.tv_num));
        assertEquals("200.00", text(proxy, R.id.tv_total));
        assertEquals("150.00", text(proxy, R.id.tv_useable));

        Intent distributionIntent = openedBy(activity, R.id.ll_distribution);
        DistributionCenterActivity distribution =
                Robolectric.buildActivity(DistributionCenterActivity.class, distributionIntent).setup().get();
        assertEquals("30.00", text(distribution, R.id.tv_total));
        assertEquals("20.00", text(distribution, R.id.tv_useable));
    }

    @Test
    public void vipLabelShowsTheExpiryOnlyWhileVipIsActive() throws Exception {
        UserCenterActivity expired = openUserCentre("alice", "Alice").get();
        assertEquals(expired.getString(R.string.vip_goto_open), text(expired, R.id.tv_open_vip));

        answerVipBob(server);
        UserCenterActivity active = openUserCentre("bob", "小波").get();
        TestSupport.idleUntil(() -> text(active, R.id.tv_open_vip).endsWith("到期 >"), 10000);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // over_time is in seconds; the L suffix is needed because 4102444800 exceeds the int
        // maximum 2147483647, and multiplying by 1000 gives the milliseconds Date expects.
        assertEquals(day.format(new Date(4102444800L * 1000)) + "到期 >", text(active, R.id.tv_open_vip));
    }

    @Test
    public void referrerIsShownAndOnlyAnEmptyOneCanBeBound() throws Exception {
        UserCenterActivity bound = openUserCentre("bob", "小波").get();
        assertEquals("100003", text(bound, R.id.tv_refer));
        click(bound.findViewById(R.id.ll_referrer));
        // Bob already has a referrer, so the tap shows no dialog; nothing else in this test has
        // shown one, so the latest dialog is null.
        assertNull(ShadowDialog.getLatestDialog());

        // the server's "no referrer" is shown blank and may be bound
        UserCenterActivity none = openUserCentre("carol", "Carol").get();
        assertEquals("", text(none, R.id.tv_refer));
        click(none.findViewById(R.id.ll_referrer));
        Dialog bind = ShadowDialog.getLatestDialog();
        // The bind dialog holds the code field.
        assertNotNull(bind.findViewById(R.id.pwd));
        assertTrue(bind.isShowing());
    }

    @Test
    public void refusedReferrerCodeShowsTheServersMessageAndKeepsTheDialog() throws Exception {
        UserCenterActivity activity = openUserCentre("alice", "Alice").get();
        click(activity.findViewById(R.id.ll_referrer));
        Dialog bind = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) bind.findViewById(R.id.pwd)).getChildAt(0)).setText("999999");
        click(bind.findViewById(R.id.tv_confirm));
        // The server refuses this code; its message is shown as the toast.
        TestSupport.idleUntil(() -> "推荐码不存在".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // A refused code keeps the dialog open for another try, and the referrer stays blank.
        assertTrue(bind.isShowing());
        assertEquals("", text(activity, R.id.tv_refer));
    }

    @Test
    public void centresOpenOnlyForTheAccountsTheServerReturned() throws Exception {
        UserCenterActivity nobody = openUserCentre("alice", "Alice").get();
        click(nobody.findViewById(R.id.ll_proxy));
        assertEquals("请联系平台开通该权限", ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion sees a toast from the second tap, not the one left from
        // the first.
        ShadowToast.reset();
        click(nobody.findViewById(R.id.ll_distribution));
        assertEquals("请联系平台开通该权限", ShadowToast.getTextOfLatestToast());
        // Neither refused tap started a screen.
        assertNull(shadowOf(nobody).getNextStartedActivity());

        // an agent who is no distributor
        UserCenterActivity agent = openUserCentre("carol", "Carol").get();
        // Carol is an agent, so the proxy centre opens.
        assertEquals(ProxyCenterActivity.class.getName(), openedBy(agent, R.id.ll_proxy).getComponent().getClassName());
        ShadowToast.reset();
        click(agent.findViewById(R.id.ll_distribution));
        assertEquals("请联系平台开通该权限", ShadowToast.getTextOfLatestToast());
        // The refused distribution tap started nothing; the proxy Intent was already taken by
        // openedBy.
        assertNull(shadowOf(agent).getNextStartedActivity());
    }
}
