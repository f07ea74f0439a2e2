// Stand-in for the video SDK's Layer, the base of BitmapLayer and VideoLayer. It keeps the pad size,
// the layer size and the drawn geometry (size and centre in pad pixels, y downwards); the frame
// hooks the SDK's GL thread calls are plain methods here, since the stand-in pads encode with ffmpeg.
package com.lansosdk.box;

import com.lansosdk.LanSongFilter.LanSongFilter;

public abstract class Layer {
    protected int padWidth, padHeight;
    protected int layerWidth, layerHeight;
    protected ProjectionRenderer renderer;
    /** Red, green, blue and alpha factors passed to the renderer. */
    protected float[] drawParams = {1f, 1f, 1f, 1f};
    protected LanSongFilter filter;
    protected DrawPadUpdateMode updateMode = DrawPadUpdateMode.AUTO_FLUSH;

    private int sourceTexture = -1;
    // Geometry of a layer without a renderer.
    private float positionX, positionY;
    private float drawWidth, drawHeight;
    private boolean prepared;

    public Layer() {
    }

    public Layer(int padWidth, int padHeight, LanSongFilter filter, DrawPadUpdateMode updateMode) {
        this.padWidth = padWidth;
        this.padHeight = padHeight;
        this.filter = filter;
        if (updateMode != null) {
            this.updateMode = updateMode;
        }
    }

    // ---- hooks ----

    protected int onInit() {
        positionX = padWidth / 2.0f;
        positionY = padHeight / 2.0f;
        return 0;
    }

    protected void onRelease() {
    }

    protected boolean waitFrame() {
        return true;
    }

    protected void drawFrame() {
    }

    protected void onFrameEnd() {
    }

    protected boolean shouldUpdateFrame() {
        return true;
    }

    protected void onPrepareFrame() {
    }

    protected boolean isRenderable() {
        return true;
    }

    protected void onPause() {
    }

    protected void onResumeFrame() {
    }

    protected void onStop() {
    }

    // ---- helpers for subclasses ----

    protected void updateMatrix() {
        if (renderer != null) {
            positionX = renderer.getX();
            positionY = renderer.getY();
        }
    }

    protected boolean isFilterActive() {
        return filter != null;
    }

    /** No filter pass without GL: the source texture is drawn as it is. */
    protected boolean renderFilter() {
        return renderDefault();
    }

    protected boolean renderDefault() {
        return sourceTexture >= 0;
    }

    protected int getDrawTexture() {
        return sourceTexture;
    }

    protected void setSourceTexture(int textureId) {
        sourceTexture = textureId;
    }

    // ---- called by the pads ----

    /** Gives the layer its pad size and runs onInit once. */
    public void prepareLayer(int padWidth, int padHeight) {
        if (prepared) {
            return;
        }
        if (padWidth > 0 && padHeight > 0) {
            this.padWidth = padWidth;
            this.padHeight = padHeight;
        }
        prepared = true;
        onInit();
        onPrepareFrame();
    }

    public void releaseLayer() {
        if (prepared) {
            prepared = false;
            onStop();
            onRelease();
        }
    }

    // ---- public geometry ----

    public int getPadWidth() {
        return padWidth;
    }

    public int getPadHeight() {
        return padHeight;
    }

    public int getLayerHeight() {
        return layerHeight;
    }

    /** Scales the layer size, keeping its centre. */
    public void setScale(float scale) {
        setScale(scale, scale);
    }

    public void setScale(float scaleX, float scaleY) {
        setScaledValue(layerWidth * scaleX, layerHeight * scaleY);
    }

    /** Sets the drawn size in pad pixels. */
    public void setScaledValue(float width, float height) {
        if (renderer != null) {
            renderer.setSize(width, height);
        } else {
            drawWidth = width;
            drawHeight = height;
        }
    }

    /** Sets the centre of the layer in pad pixels (y grows downwards). */
    public void setPosition(float x, float y) {
        positionX = x;
        positionY = y;
        if (renderer != null) {
            renderer.setPosition(x, y);
        }
    }

    public float getPositionX() {
        return renderer != null ? renderer.getX() : positionX;
    }

    public float getPositionY() {
        return renderer != null ? renderer.getY() : positionY;
    }

    /** The drawn width in pad pixels. */
    public float getDrawWidth() {
        return renderer != null ? renderer.getWidth() : drawWidth;
    }

    /** The drawn height in pad pixels. */
    public float getDrawHeight() {
        return renderer != null ? renderer.getHeight() : drawHeight;
    }
}
