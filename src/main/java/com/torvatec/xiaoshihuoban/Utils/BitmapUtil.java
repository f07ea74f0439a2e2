package com.torvatec.xiaoshihuoban.Utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /**
     * JPEG bytes of the bitmap, at most maxKb kilobytes (WeChat takes thumbnails up to 32 KB).
     * The quality is lowered first; if that is not enough the picture is halved until it fits.
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap, int maxKb) {
        long maxBytes = maxKb * 1024L;
        Bitmap current = bitmap;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            int quality = 100;
            out.reset();
            current.compress(Bitmap.CompressFormat.JPEG, quality, out);
            while (out.size() > maxBytes && quality > 10) {
                quality -= 10;
                out.reset();
                current.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            if (out.size() <= maxBytes || (current.getWidth() <= 1 && current.getHeight() <= 1)) {
                break;
            }
            Bitmap smaller = Bitmap.createScaledBitmap(current,
                    Math.max(1, current.getWidth() / 2), Math.max(1, current.getHeight() / 2), true);
            if (current != bitmap) {
                current.recycle();
            }
            current = smaller;
        }
        if (current != bitmap) {
            current.recycle();
        }
        return out.toByteArray();
    }
}
