// Stand-in for the video SDK's ProjectionRenderer. There is no GL in the stand-in: the renderer keeps
// the layer's drawn size and centre (pad pixels, y downwards), which the pads read when they encode
// with ffmpeg; draw() draws nothing.
package com.lansosdk.box;

public class ProjectionRenderer {
    private float width, height;
    private float x, y;

    public ProjectionRenderer(TextureQuad quad) {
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
    }
}
