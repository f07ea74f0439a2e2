// Stand-in for the video SDK's DrawPadView, the on-screen pad. It keeps the layers (in drawing
// order, with their geometry) and the time each was shown; there is no GL preview. With real-time
// encoding enabled, stopping the pad writes an MP4 of the encode size for the time it ran, showing
// its bitmap layers over black (Debian's ffmpeg; a player-fed video layer's frames are not
// available to the stand-in and leave its area black), then calls the completed listener on the
// main thread.
package com.lansosdk.videoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.box.BitmapLayer;
import com.lansosdk.box.DrawPad;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.Layer;
import com.lansosdk.box.PadEncoder;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.box.onDrawPadCompletedListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DrawPadView extends FrameLayout {
    private final ViewPad pad;
    private final ExecutorService encoder = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "DrawPadView-encoder");
            t.setDaemon(true);
            return t;
        }
    });

    private boolean encodeEnable;
    private int encodeWidth, encodeHeight, encodeBitrate, encodeFps;
    private String encodePath;

    public DrawPadView(Context context) {
        this(context, null);
    }

    public DrawPadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawPadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pad = new ViewPad(context);
    }

    public void setUpdateMode(DrawPadUpdateMode mode, int fps) {
        pad.setUpdateMode(mode, fps);
    }

    public void setOnDrawPadCompletedListener(onDrawPadCompletedListener listener) {
        pad.setDrawPadCompletedListener(listener);
    }

    /** While the pad runs, what it shows is also recorded (video only) into path. */
    public void setRealEncodeEnable(int width, int height, int bitrate, int fps, String path) {
        encodeEnable = width > 0 && height > 0 && path != null;
        encodeWidth = width;
        encodeHeight = height;
        encodeBitrate = bitrate;
        encodeFps = fps > 0 ? fps : 25;
        encodePath = path;
    }

    /** Starts the pad at the view's size; false while the view has no size yet. */
    public boolean startDrawPad() {
        if (pad.isRunning()) {
            return true;
        }
        if (getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        return pad.start(getWidth(), getHeight());
    }

    public boolean isRunning() {
        return pad.isRunning();
    }

    /**
     * Stops the pad and drops its layers. The completed listener set at this moment is called on
     * the main thread once the recording (if enabled) is written.
     */
    public void stopDrawPad() {
        if (!pad.isRunning()) {
            return;
        }
        final onDrawPadCompletedListener listener = pad.completedListener();
        final List<PadEncoder.Item> items = pad.stop();
        final long durationUs = pad.ranUs();
        if (!encodeEnable) {
            pad.completed(listener);
            return;
        }
        final int w = encodeWidth, h = encodeHeight, bitrate = encodeBitrate, fps = encodeFps;
        final String path = encodePath;
        final int padW = pad.getPadWidth(), padH = pad.getPadHeight();
        encoder.execute(new Runnable() {
            @Override
            public void run() {
                if (!PadEncoder.encode(items, padW, padH, w, h, fps, bitrate, durationUs, path, null)) {
                    LanSongFileUtil.deleteFile(path);
                }
                pad.completed(listener);
            }
        });
    }

    public BitmapLayer addBitmapLayer(Bitmap bitmap) {
        return addBitmapLayer(bitmap, null);
    }

    public BitmapLayer addBitmapLayer(Bitmap bitmap, LanSongFilter filter) {
        if (!pad.isRunning()) {
            return null;
        }
        return pad.addBitmapLayer(bitmap, filter);
    }

    /** A layer for an outside player (see VideoLayer.getVideoTexture()), fitted to the pad width. */
    public VideoLayer addVideoLayer(int videoWidth, int videoHeight, LanSongFilter filter) {
        if (!pad.isRunning()) {
            return null;
        }
        return pad.addVideoLayer(videoWidth, videoHeight, filter);
    }

    public void removeLayer(Layer layer) {
        pad.removeLayer(layer);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pad.isRunning()) {
            stopDrawPad();
        }
    }

    /** The pad behind the view; its time is the time since it started. */
    private static class ViewPad extends DrawPad {
        private long startMs;
        private long stopMs = -1;

        ViewPad(Context context) {
            super(context);
        }

        boolean start(int width, int height) {
            padWidth = width;
            padHeight = height;
            takeTimeline();
            startMs = SystemClock.uptimeMillis();
            stopMs = -1;
            return super.startDrawPad();
        }

        List<PadEncoder.Item> stop() {
            stopMs = SystemClock.uptimeMillis();
            running = false;
            removeAllLayer();
            return takeTimeline();
        }

        long ranUs() {
            return currentTimeUs();
        }

        @Override
        protected long currentTimeUs() {
            long end = stopMs >= 0 ? stopMs : SystemClock.uptimeMillis();
            return (end - startMs) * 1000L;
        }

        onDrawPadCompletedListener completedListener() {
            return getDrawPadCompletedListener();
        }

        void completed(onDrawPadCompletedListener listener) {
            postCompleted(listener);
        }

        VideoLayer addVideoLayer(int videoWidth, int videoHeight, LanSongFilter filter) {
            VideoLayer layer = new VideoLayer(videoWidth, videoHeight, filter, updateMode);
            attachLayer(layer, null, null);
            return layer;
        }
    }
}
