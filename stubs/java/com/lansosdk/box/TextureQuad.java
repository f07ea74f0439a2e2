// Stand-in for the video SDK's TextureQuad: the quad a layer is drawn on; the stand-in draws nothing.
package com.lansosdk.box;

public class TextureQuad {

    public TextureQuad(float[] quad) {
    }
}
