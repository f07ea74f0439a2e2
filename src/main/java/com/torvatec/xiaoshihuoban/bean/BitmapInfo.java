/*
 * Pairs a bitmap with the integer offset it is drawn at, so a renderer can place it without
 * working out the layout again; both offsets are 0 until set.
 */
package com.torvatec.xiaoshihuoban.bean;

import android.graphics.Bitmap;

/**
 * A drawn bitmap and the offset (baseX, baseY) it is drawn at.
 */
public class BitmapInfo {

    private Bitmap bitmap;
    private int baseX;
    private int baseY;

    public BitmapInfo() {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getBaseX() {
        return baseX;
    }

    public void setBaseX(int baseX) {
        this.baseX = baseX;
    }

    public int getBaseY() {
        return baseY;
    }

    public void setBaseY(int baseY) {
        this.baseY = baseY;
    }
}
