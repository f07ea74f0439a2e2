// Stand-in for the video SDK's DrawPad, the base of the pads. It keeps the pad size, the layers in
// drawing order with the time each was shown (for encoding with PadEncoder), the update mode, and
// the listeners, which are always called on the main thread.
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DrawPad {
    protected Context context;
    protected int padWidth, padHeight;
    protected DrawPadUpdateMode updateMode = DrawPadUpdateMode.AUTO_FLUSH;
    protected int updateFps = 25;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected volatile boolean running;
    protected volatile boolean released;

    /** Layers now on the pad, in drawing order. */
    protected final List<Layer> layers = new ArrayList<>();
    private final Map<Layer, PadEncoder.Item> shownItems = new LinkedHashMap<>();
    /** Every layer shown since the pad started, in the order added. */
    private final List<PadEncoder.Item> timeline = new ArrayList<>();

    private volatile onDrawPadCompletedListener completedListener;
    private volatile onDrawPadErrorListener errorListener;
    private volatile onDrawPadProgressListener progressListener;

    public DrawPad(Context context) {
        this.context = context;
    }

    public DrawPad(Context context, int padWidth, int padHeight) {
        this.context = context;
        this.padWidth = padWidth;
        this.padHeight = padHeight;
    }

    public void setUpdateMode(DrawPadUpdateMode mode, int fps) {
        if (mode != null) {
            updateMode = mode;
        }
        if (fps > 0) {
            updateFps = fps;
        }
    }

    public void setDrawPadCompletedListener(onDrawPadCompletedListener listener) {
        completedListener = listener;
    }

    public void setDrawPadErrorListener(onDrawPadErrorListener listener) {
        errorListener = listener;
    }

    public void setDrawPadProgressListener(onDrawPadProgressListener listener) {
        progressListener = listener;
    }

    protected onDrawPadCompletedListener getDrawPadCompletedListener() {
        return completedListener;
    }

    public boolean startDrawPad() {
        released = false;
        running = true;
        return true;
    }

    public void stopDrawPad() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public int getPadWidth() {
        return padWidth;
    }

    public int getPadHeight() {
        return padHeight;
    }

    /** Stops without reporting and frees the layers. */
    public void releaseDrawPad() {
        released = true;
        running = false;
        removeAllLayer();
    }

    public void release() {
        releaseDrawPad();
    }

    /** A picture layer above the present ones; null for a null bitmap. */
    public BitmapLayer addBitmapLayer(Bitmap bitmap, LanSongFilter filter) {
        if (bitmap == null) {
            LSLog.e("addBitmapLayer: bitmap is null");
            return null;
        }
        BitmapLayer layer = new BitmapLayer(bitmap, padWidth, padHeight, filter, updateMode);
        attachLayer(layer, bitmap, null);
        return layer;
    }

    public void removeLayer(Layer layer) {
        if (layer == null) {
            return;
        }
        synchronized (layers) {
            if (!layers.remove(layer)) {
                return;
            }
            PadEncoder.Item item = shownItems.remove(layer);
            if (item != null) {
                item.takeGeometry(layer);
                item.end(currentTimeUs());
            }
        }
        layer.releaseLayer();
    }

    public void removeAllLayer() {
        List<Layer> copy;
        synchronized (layers) {
            copy = new ArrayList<>(layers);
        }
        for (Layer layer : copy) {
            removeLayer(layer);
        }
    }

    /** The pad time now, in microseconds; the time base of the timeline. */
    protected long currentTimeUs() {
        return 0;
    }

    protected void attachLayer(Layer layer, Bitmap bitmap, String videoPath) {
        layer.prepareLayer(padWidth, padHeight);
        synchronized (layers) {
            layers.add(layer);
            PadEncoder.Item item = new PadEncoder.Item(layer, bitmap, videoPath, currentTimeUs());
            shownItems.put(layer, item);
            timeline.add(item);
        }
    }

    /**
     * Returns copies of every layer shown since the pad started (geometry of the layers still shown
     * taken now; those last to the end) and starts a new timeline.
     */
    protected List<PadEncoder.Item> takeTimeline() {
        synchronized (layers) {
            for (Map.Entry<Layer, PadEncoder.Item> e : shownItems.entrySet()) {
                e.getValue().takeGeometry(e.getKey());
            }
            List<PadEncoder.Item> items = new ArrayList<>();
            for (PadEncoder.Item item : timeline) {
                items.add(item.copy());
            }
            timeline.clear();
            return items;
        }
    }

    protected void notifyProgress(final long timeUs) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onDrawPadProgressListener l = progressListener;
                if (l != null && !released) {
                    l.onProgress(DrawPad.this, timeUs);
                }
            }
        });
    }

    protected void notifyCompleted() {
        postCompleted(completedListener);
    }

    /** Posts completion to the given listener (the one current when the run ended). */
    protected void postCompleted(final onDrawPadCompletedListener l) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null && !released) {
                    l.onCompleted(DrawPad.this);
                }
            }
        });
    }

    protected void notifyError(final int what) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onDrawPadErrorListener l = errorListener;
                if (l != null && !released) {
                    l.onError(DrawPad.this, what);
                }
            }
        });
    }
}
