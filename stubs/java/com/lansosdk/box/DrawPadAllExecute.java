// Stand-in for the video SDK's DrawPadAllExecute: an off-screen pad. Once started it advances its
// time frame by frame (one frame per 1/fps s on the main thread, while recording is not paused),
// reporting each frame to the progress listener; layers may be added and removed meanwhile. When
// stopped, it writes an MP4 of the pad size showing its bitmap and video-file layers for the
// times they were on the pad (Debian's ffmpeg), then calls the completed or error listener on the
// main thread.
package com.lansosdk.box;

import android.content.Context;

import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.videoeditor.MediaInfo;

import java.util.List;

public class DrawPadAllExecute extends DrawPad {
    private final int fps;
    private final int bitrate;
    private final String outPath;
    private volatile boolean recordPaused;
    private long frames;

    private final Runnable frameTick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (!recordPaused) {
                frames++;
                notifyProgress(currentTimeUs());
            }
            mainHandler.postDelayed(this, 1000L / fps);
        }
    };

    public DrawPadAllExecute(Context context, int width, int height, int fps, int bitrate, String outPath) {
        super(context, width, height);
        this.fps = fps > 0 ? fps : 25;
        this.bitrate = bitrate;
        this.outPath = outPath;
    }

    public void pauseRecordDrawPad() {
        recordPaused = true;
    }

    public void resumeRecordDrawPad() {
        recordPaused = false;
    }

    @Override
    public boolean startDrawPad() {
        if (running) {
            return true;
        }
        if (padWidth <= 0 || padHeight <= 0 || outPath == null) {
            return false;
        }
        removeAllLayer();
        takeTimeline();
        frames = 0;
        super.startDrawPad();
        mainHandler.postDelayed(frameTick, 1000L / fps);
        return true;
    }

    @Override
    public void stopDrawPad() {
        if (!running) {
            return;
        }
        running = false;
        mainHandler.removeCallbacks(frameTick);
        final long durationUs = currentTimeUs();
        removeAllLayer();
        final List<PadEncoder.Item> items = takeTimeline();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (PadEncoder.encode(items, padWidth, padHeight, padWidth, padHeight, fps, bitrate,
                        durationUs, outPath, null)) {
                    notifyCompleted();
                } else {
                    notifyError(-1);
                }
            }
        }, "DrawPadAllExecute").start();
    }

    @Override
    public void releaseDrawPad() {
        mainHandler.removeCallbacks(frameTick);
        super.releaseDrawPad();
    }

    @Override
    protected long currentTimeUs() {
        return frames * 1000000L / fps;
    }

    /** A layer showing the video file from now on, fitted to the pad width; null if it is not a video. */
    public VideoLayer addVideoLayer(String path, LanSongFilter filter) {
        MediaInfo info = new MediaInfo(path);
        if (!info.prepare() || !info.isHaveVideo()) {
            LSLog.e("addVideoLayer: not a video: " + path);
            return null;
        }
        boolean turned = info.vRotateAngle == 90 || info.vRotateAngle == 270;
        VideoLayer layer = new VideoLayer(path, turned ? info.vHeight : info.vWidth,
                turned ? info.vWidth : info.vHeight, filter, updateMode);
        attachLayer(layer, null, path);
        return layer;
    }
}
