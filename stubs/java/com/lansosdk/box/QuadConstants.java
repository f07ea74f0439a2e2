// Stand-in for the video SDK's QuadConstants: the default full-texture quad (x, y, u, v per corner).
package com.lansosdk.box;

public class QuadConstants {
    public static final float[] DEFAULT_QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };
}
