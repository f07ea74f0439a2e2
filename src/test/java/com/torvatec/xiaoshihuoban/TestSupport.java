package com.torvatec.xiaoshihuoban;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.torvatec.xiaoshihuoban.Utils.AsrAliHelper;
import com.torvatec.xiaoshihuoban.Utils.ConfigUtil;
import com.torvatec.xiaoshihuoban.bean.ConfigBean;
import com.torvatec.xiaoshihuoban.retrofit.RetrofitManager;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.AppServer;

import static org.junit.Assert.assertTrue;

/**
 * The host's part in tests: the server stand-in with the settings pointed at it, inputs made with
 * ffmpeg, waiting on the main looper while background work runs, and reading and tapping views.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static AppServer startServer(String transcript) {
        AppServer server = AppServer.start(0, transcript);
        System.setProperty("app.server.url", server.baseUrl());
        System.setProperty("asr.server.url", server.asrUrl());
        // nothing the app read from another server is kept
        RetrofitManager.release();
        ReflectionHelpers.setStaticField(ConfigUtil.class, "config", new ConfigBean());
        ReflectionHelpers.setStaticField(ConfigUtil.class, "loaded", false);
        ReflectionHelpers.setStaticField(AsrAliHelper.class, "token", null);
        return server;
    }

    /**
     * The login stored on the device, as after a sign-in (this version has none): the app's
     * preferences file "user_info", keys "openid" and "token".
     */
    public static void saveLogin(String openid, String token) {
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putString("openid", openid).putString("token", token).commit();
    }

    /** Test code only: the server answers with this JSON at the path from now on. */
    public static void answer(AppServer server, String path, String json) {
        server.http().removeContext(path);
        server.http().createContext(path, (HttpExchange exchange) -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /** Runs ffmpeg with the given arguments, writing the file named last into a temp folder. */
    public static File ffmpeg(String name, String... args) throws IOException, InterruptedException {
        File out = new File(System.getProperty("java.io.tmpdir"), "xsp-test-" + System.nanoTime() + "-" + name);
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out.getAbsolutePath());
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        assertTrue("ffmpeg failed for " + name, p.waitFor() == 0 && out.length() > 0);
        out.deleteOnExit();
        return out;
    }

    /** A duration in seconds read with ffprobe; -1 when it can't be read. */
    public static double probeDuration(String path) throws IOException, InterruptedException {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", path).start();
        String s = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Lets the main looper run (with its clock) until the condition holds, failing after the timeout. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * ButterKnife lets a tap through only after the main looper has run since the last one; its flag
     * is static, so a test that ended right after a tap (or taps twice before the looper runs) leaves it shut.
     */
    public static void openTapLock() {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown RecyclerView under the view (e.g. the current page's list). */
    public static RecyclerView shownList(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = shownList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
