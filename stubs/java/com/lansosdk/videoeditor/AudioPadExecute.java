// Stand-in for the video SDK's AudioPadExecute: mixes the added sounds (each placed at its time, with
// its volume) under a copy of a video with Debian's ffmpeg. start() returns at once; listeners are
// called on the main thread.
package com.lansosdk.videoeditor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lansosdk.box.AudioPad;
import com.lansosdk.box.BoxVideoEditor;
import com.lansosdk.box.onAudioPadProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AudioPadExecute {

    public interface onAudioPadExecuteCompletedListener {
        /** The new video with the sound, or the unchanged input when mixing failed. */
        void onCompleted(String videoPath);
    }

    /** One added sound. */
    public static class SubAudio {
        final String path;
        final long atUs, startUs, endUs;
        float volume = 1.0f;

        SubAudio(String path, long atUs, long startUs, long endUs) {
            this.path = path;
            this.atUs = atUs;
            this.startUs = startUs;
            this.endUs = endUs;
        }

        public void setVolume(float volume) {
            this.volume = volume;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String videoPath;
    private final AudioPad audioPad;
    private final List<SubAudio> sounds = new ArrayList<>();
    private volatile onAudioPadExecuteCompletedListener completedListener;
    private volatile onAudioPadProgressListener progressListener;
    private boolean started;

    public AudioPadExecute(Context context, String videoPath) {
        this.videoPath = videoPath;
        this.audioPad = new AudioPad(context);
    }

    /**
     * Adds path's sound from srcStartUs to srcEndUs (-1: to its end) at atUs in the video.
     */
    public SubAudio addSubAudio(String path, long atUs, long srcStartUs, long srcEndUs) {
        SubAudio sub = new SubAudio(path, Math.max(0, atUs), Math.max(0, srcStartUs), srcEndUs);
        sounds.add(sub);
        return sub;
    }

    public void setOnAudioPadCompletedListener(onAudioPadExecuteCompletedListener listener) {
        completedListener = listener;
    }

    public void setOnAudioPadProgressListener(onAudioPadProgressListener listener) {
        progressListener = listener;
    }

    public boolean start() {
        if (started) {
            return false;
        }
        started = true;
        final List<SubAudio> list = new ArrayList<>(sounds);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = mix(list);
                final String path = result != null ? result : videoPath;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAudioPadExecuteCompletedListener l = completedListener;
                        if (l != null) {
                            l.onCompleted(path);
                        }
                    }
                });
            }
        }, "AudioPadExecute").start();
        return true;
    }

    private String mix(List<SubAudio> list) {
        MediaInfo video = new MediaInfo(videoPath);
        if (!video.prepare() || !video.isHaveVideo()) {
            return null;
        }
        List<String> args = new ArrayList<>();
        args.add("-i");
        args.add(videoPath);
        StringBuilder graph = new StringBuilder();
        int n = 0;
        for (SubAudio s : list) {
            MediaInfo info = new MediaInfo(s.path);
            if (!info.prepare() || !info.isHaveAudio()) {
                continue;
            }
            args.add("-ss");
            args.add(seconds(s.startUs));
            if (s.endUs > s.startUs) {
                args.add("-to");
                args.add(seconds(s.endUs));
            }
            args.add("-i");
            args.add(s.path);
            n++;
            graph.append(String.format(Locale.US, "[%d:a:0]volume=%.3f,adelay=%d:all=1[s%d];",
                    n, s.volume, s.atUs / 1000, n));
        }
        if (n == 0) {
            return null;
        }
        for (int i = 1; i <= n; i++) {
            graph.append("[s").append(i).append(']');
        }
        graph.append("amix=inputs=").append(n).append(":duration=longest:normalize=0[mix]");
        final long totalUs = (long) (video.vDuration * 1000000L);
        String out = LanSongFileUtil.newMp4PathInBox();
        args.add("-filter_complex");
        args.add(graph.toString());
        args.add("-map");
        args.add("0:v:0");
        args.add("-map");
        args.add("[mix]");
        args.add("-c:v");
        args.add("copy");
        args.add("-c:a");
        args.add("aac");
        args.add("-t");
        args.add(seconds(totalUs));
        args.add(out);
        int code = BoxVideoEditor.executeVideoEditor(args.toArray(new String[0]), new BoxVideoEditor.OnProgress() {
            @Override
            public void onProgress(final long timeUs) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAudioPadProgressListener l = progressListener;
                        if (l != null) {
                            l.onProgress(audioPad, Math.min(timeUs, totalUs));
                        }
                    }
                });
            }
        });
        if (code == 0 && new File(out).length() > 0) {
            return out;
        }
        LanSongFileUtil.deleteFile(out);
        return null;
    }

    private static String seconds(long us) {
        return String.format(Locale.US, "%.3f", us / 1000000.0);
    }
}
