// Stand-in for the video SDK's BoxVideoEditor (its ffmpeg core): runs Debian's ffmpeg with
// ProcessBuilder and reports the output time from ffmpeg's -progress stream.
package com.lansosdk.box;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BoxVideoEditor {
    private static final String TAG = "BoxVideoEditor";

    public interface OnProgress {
        void onProgress(long timeUs);
    }

    /** Runs ffmpeg with args (no leading "ffmpeg"); returns its exit code, -1 if it could not run. */
    public static int executeVideoEditor(String[] args) {
        return executeVideoEditor(args, null);
    }

    public static int executeVideoEditor(String[] args, OnProgress progress) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-nostdin", "-y",
                "-loglevel", "error", "-nostats", "-progress", "pipe:1"));
        cmd.addAll(Arrays.asList(args));
        Process process;
        try {
            process = new ProcessBuilder(cmd).start();
        } catch (Exception e) {
            Log.e(TAG, "ffmpeg could not start: " + e);
            return -1;
        }
        StringBuilder errors = new StringBuilder();
        Thread errReader = drain(process.getErrorStream(), errors);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (progress != null && line.startsWith("out_time_us=")) {
                    try {
                        long us = Long.parseLong(line.substring("out_time_us=".length()).trim());
                        if (us >= 0) {
                            progress.onProgress(us);
                        }
                    } catch (NumberFormatException ignore) {
                    }
                }
            }
            int code = process.waitFor();
            errReader.join();
            if (code != 0) {
                Log.e(TAG, "ffmpeg " + cmd + " exited " + code + ": " + errors);
            }
            return code;
        } catch (Exception e) {
            process.destroy();
            Log.e(TAG, "ffmpeg failed: " + e);
            return -1;
        }
    }

    private static Thread drain(final InputStream in, final StringBuilder out) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        synchronized (out) {
                            if (out.length() < 4000) {
                                out.append(line).append('\n');
                            }
                        }
                    }
                } catch (Exception ignore) {
                }
            }
        });
        t.start();
        return t;
    }
}
