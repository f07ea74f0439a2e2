package com.torvatec.xiaoshihuoban;

import android.os.Looper;

import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.AppServer;

import static org.junit.Assert.assertTrue;

/**
 * The host's part in tests: the server stand-in with the settings pointed at it, inputs made with
 * ffmpeg, and waiting on the main looper while background work runs.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static AppServer startServer(String transcript) {
        AppServer server = AppServer.start(0, transcript);
        System.setProperty("app.server.url", server.baseUrl());
        System.setProperty("asr.server.url", server.asrUrl());
        return server;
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
}
