// Stand-in for the video SDK's TextureUtils. Without GL a "texture" is a name handed out here; the
// pixels stay in the Bitmap that the pad keeps for encoding.
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicInteger;

public class TextureUtils {
    private static final AtomicInteger nextId = new AtomicInteger(1);

    /**
     * Returns reuseId when it is a valid name (>= 0), otherwise a new one.
     */
    public static int loadTexture(Bitmap bitmap, int reuseId, boolean premultiplied) {
        if (bitmap == null) {
            return -1;
        }
        return reuseId >= 0 ? reuseId : nextId.getAndIncrement();
    }
}
