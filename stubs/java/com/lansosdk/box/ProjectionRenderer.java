// Stand-in for the video SDK's ProjectionRenderer. There is no GL in the stand-in: the renderer keeps
// the layer's drawn size and centre (pad pixels, y downwards), which the pads read when they encode
// with ffmpeg; draw() only notes the texture last drawn.
package com.lansosdk.box;

public class ProjectionRenderer {
    private final TextureQuad quad;
    private float width, height;
    private float x, y;
    private int lastTexture = -1;

    public ProjectionRenderer(TextureQuad quad) {
        this.quad = quad;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void draw(float[] params, float[] mvp, int textureId, float[] texMatrix) {
        lastTexture = textureId;
    }

    public int getLastTexture() {
        return lastTexture;
    }
}
