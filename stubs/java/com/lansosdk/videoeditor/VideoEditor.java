// Stand-in for the video SDK's VideoEditor: the blocking video operations, done by Debian's ffmpeg.
// Each returns a new MP4 in the box folder, or null on failure; progress goes to the listener on
// the main thread and always ends with 100 (also after a failure).
package com.lansosdk.videoeditor;

import android.os.Handler;
import android.os.Looper;

import com.lansosdk.box.BoxVideoEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class VideoEditor {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile onVideoEditorProgressListener progressListener;
    private int lastPercent = -1;

    public VideoEditor() {
    }

    /** The listener is read when each report is delivered, so it may be set after a job started. */
    public void setOnProgessListener(onVideoEditorProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Cuts durationS seconds from startS (re-encoded, so the cut is frame exact).
     */
    public String executeCutVideo(String srcPath, float startS, float durationS) {
        MediaInfo info = new MediaInfo(srcPath);
        if (!info.prepare() || !info.isHaveVideo() || durationS <= 0) {
            return finish(null, null);
        }
        float total = Math.min(durationS, Math.max(0f, info.vDuration - Math.max(0f, startS)));
        String out = LanSongFileUtil.newMp4PathInBox();
        List<String> args = new ArrayList<>(Arrays.asList(
                "-ss", seconds(Math.max(0f, startS)), "-i", srcPath, "-t", seconds(durationS),
                "-map", "0:v:0", "-map", "0:a:0?"));
        addEncoding(args, info);
        args.add(out);
        return run(args, total > 0 ? total : durationS, out);
    }

    /**
     * Plays the video rate times as fast (e.g. 2.0 halves its length) at its own frame rate; the
     * sound keeps its pitch.
     */
    public String executeAdjustVideoSpeed(String srcPath, float rate) {
        MediaInfo info = new MediaInfo(srcPath);
        if (!info.prepare() || !info.isHaveVideo() || rate <= 0) {
            return finish(null, null);
        }
        String out = LanSongFileUtil.newMp4PathInBox();
        List<String> args = new ArrayList<>(Arrays.asList("-i", srcPath, "-map", "0:v:0",
                "-filter:v", String.format(Locale.US, "setpts=PTS/%.4f,fps=%.3f", rate,
                        info.vFrameRate > 0 ? info.vFrameRate : 25f)));
        if (info.isHaveAudio()) {
            args.addAll(Arrays.asList("-map", "0:a:0", "-filter:a", atempo(rate)));
        }
        addEncoding(args, info);
        args.add(out);
        return run(args, info.vDuration / rate, out);
    }

    private static void addEncoding(List<String> args, MediaInfo info) {
        args.addAll(Arrays.asList("-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p"));
        if (info.vBitRate > 0) {
            args.addAll(Arrays.asList("-b:v", String.valueOf(info.vBitRate)));
        }
        args.addAll(Arrays.asList("-c:a", "aac", "-movflags", "+faststart"));
    }

    /** atempo takes 0.5..2.0 per stage, so other rates are chained. */
    static String atempo(float rate) {
        StringBuilder sb = new StringBuilder();
        while (rate > 2.0f) {
            sb.append("atempo=2.0,");
            rate /= 2.0f;
        }
        while (rate < 0.5f) {
            sb.append("atempo=0.5,");
            rate /= 0.5f;
        }
        sb.append(String.format(Locale.US, "atempo=%.4f", rate));
        return sb.toString();
    }

    private String run(List<String> args, final float totalS, String out) {
        lastPercent = -1;
        int code = BoxVideoEditor.executeVideoEditor(args.toArray(new String[0]), new BoxVideoEditor.OnProgress() {
            @Override
            public void onProgress(long timeUs) {
                if (totalS > 0) {
                    int percent = (int) Math.min(99, timeUs / 10000f / totalS);
                    if (percent > lastPercent) {
                        lastPercent = percent;
                        post(percent);
                    }
                }
            }
        });
        boolean ok = code == 0 && new File(out).length() > 0;
        return finish(ok ? out : null, out);
    }

    private String finish(String result, String out) {
        if (result == null && out != null) {
            LanSongFileUtil.deleteFile(out);
        }
        post(100);
        return result;
    }

    private void post(final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onVideoEditorProgressListener l = progressListener;
                if (l != null) {
                    l.onProgress(VideoEditor.this, percent);
                }
            }
        });
    }

    static String seconds(float s) {
        return String.format(Locale.US, "%.3f", s);
    }
}
