// Stand-in for the video SDK's VideoPlayer. There is no decoder in the stand-in: it probes the file
// with ffprobe (through MediaInfo) and plays by the clock, for the media's duration divided by the
// speed, calling its listeners on the main thread. Every call is safe after release().
package com.lansosdk.videoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.lansosdk.videoeditor.MediaInfo;

/**
 * Reports a playback position that is computed rather than decoded: positionMs plus the uptime
 * since startedAtMs times speed, capped at the duration. One completion runnable is posted for the
 * remaining time divided by speed. start() and setSpeed() post it again, and pause() and stop()
 * remove it. prepareAsync() probes off the main thread and applies the result on it, and when
 * probing fails onPrepared is never called. The surface is stored, but nothing is ever drawn to
 * it.
 */
public class VideoPlayer {
    private static final String TAG = "VideoPlayer";

    public interface OnPlayerPreparedListener {
        void onPrepared(VideoPlayer player);
    }

    public interface OnPlayerCompletionListener {
        void onCompletion(VideoPlayer player);
    }

    protected final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String videoPath;
    private Surface surface;
    private OnPlayerPreparedListener preparedListener;
    private OnPlayerCompletionListener completionListener;

    private long durationMs;
    private int videoWidth, videoHeight;
    private float speed = 1.0f;
    private boolean prepared, playing, released;
    private long positionMs;      // media position when playback last (re)started
    private long startedAtMs;     // clock time of that (re)start

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            if (!playing || released) {
                return;
            }
            playing = false;
            positionMs = durationMs;
            if (completionListener != null) {
                completionListener.onCompletion(VideoPlayer.this);
            }
        }
    };

    public VideoPlayer(Context context) {
        this.context = context;
    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setOnPreparedListener(OnPlayerPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnPlayerCompletionListener listener) {
        completionListener = listener;
    }

    /** Probes the file in the background, then calls onPrepared on the main thread. */
    public void prepareAsync() {
        final String path = videoPath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MediaInfo info = new MediaInfo(path);
                final boolean ok = info.prepare();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released) {
                            return;
                        }
                        if (!ok) {
                            Log.e(TAG, "cannot play " + path);
                            return;
                        }
                        durationMs = (long) (Math.max(info.vDuration, info.aDuration) * 1000);
                        videoWidth = info.vWidth;
                        videoHeight = info.vHeight;
                        prepared = true;
                        positionMs = 0;
                        if (preparedListener != null) {
                            preparedListener.onPrepared(VideoPlayer.this);
                        }
                    }
                });
            }
        }, "VideoPlayer-prepare").start();
    }

    /** Playback rate; applies at once while playing. */
    public void setSpeed(float speed) {
        if (speed <= 0) {
            return;
        }
        if (playing) {
            positionMs = getCurrentPosition();
            startedAtMs = SystemClock.uptimeMillis();
        }
        this.speed = speed;
        if (playing) {
            schedule();
        }
    }

    public void start() {
        if (!prepared || released || playing) {
            return;
        }
        if (positionMs >= durationMs) {
            positionMs = 0;
        }
        playing = true;
        startedAtMs = SystemClock.uptimeMillis();
        schedule();
    }

    public void pause() {
        if (playing) {
            positionMs = getCurrentPosition();
            playing = false;
            mainHandler.removeCallbacks(completion);
        }
    }

    public void stop() {
        playing = false;
        positionMs = 0;
        mainHandler.removeCallbacks(completion);
    }

    public void release() {
        stop();
        released = true;
        prepared = false;
        surface = null;
    }

    public boolean isPlaying() {
        return playing && !released;
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        if (!playing) {
            return positionMs;
        }
        long played = (long) ((SystemClock.uptimeMillis() - startedAtMs) * speed);
        return Math.min(durationMs, positionMs + played);
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    private void schedule() {
        mainHandler.removeCallbacks(completion);
        long remainMs = (long) Math.ceil((durationMs - positionMs) / speed);
        mainHandler.postDelayed(completion, Math.max(0, remainMs));
    }
}
