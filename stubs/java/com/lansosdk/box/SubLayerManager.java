// Stand-in for the video SDK's SubLayerManager: keeps up to max sub-layers of a BitmapLayer and
// their size. Nothing is drawn (no GL in the stand-in).
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;

public class SubLayerManager {
    private final int padWidth, padHeight, max;
    private final List<SubLayer> subLayers = new ArrayList<>();
    private int layerWidth, layerHeight;
    private boolean paused;

    public SubLayerManager(int padWidth, int padHeight, int max) {
        this.padWidth = padWidth;
        this.padHeight = padHeight;
        this.max = max;
    }

    public synchronized SubLayer addSubLayer() {
        return addSubLayerUseMainFilter(true);
    }

    public synchronized SubLayer addSubLayerUseMainFilter(boolean useMain) {
        if (subLayers.size() >= max) {
            return null;
        }
        SubLayer sub = new SubLayer(useMain);
        sub.layerWidth = layerWidth;
        sub.layerHeight = layerHeight;
        subLayers.add(sub);
        return sub;
    }

    public synchronized void setLayerSize(int width, int height) {
        layerWidth = width;
        layerHeight = height;
        for (SubLayer sub : subLayers) {
            sub.layerWidth = width;
            sub.layerHeight = height;
        }
    }

    public void draw() {
    }

    public void updateTexture(int sourceTexture, int drawTexture) {
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void stop() {
        removeAll();
    }

    public synchronized void removeAll() {
        subLayers.clear();
    }

    public synchronized void remove(SubLayer sub) {
        subLayers.remove(sub);
    }

    public void release() {
        removeAll();
    }
}
