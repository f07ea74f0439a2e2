// Stand-in for the video SDK's TextureQuad: keeps a copy of the quad's corner data.
package com.lansosdk.box;

public class TextureQuad {
    private final float[] quad;

    public TextureQuad(float[] quad) {
        this.quad = quad.clone();
    }

    public float[] getQuad() {
        return quad;
    }
}
