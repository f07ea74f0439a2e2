/*
 * A plain mutable holder with no logic. Every field keeps Java's default (0, 0f or null) until a
 * setter runs. A fresh object therefore has direct 0, which is slide up, and scale 0, which is
 * read as 1. Nothing here checks that startTime comes before endTime or that any field is set.
 */
package com.torvatec.xiaoshihuoban.bean;

import android.graphics.Bitmap;

/**
 * One subtitle sentence: its text (finalResult, may be null), start and end in ms, and how it is drawn:
 * colour, font, direction (0 slide up, 1 rotate left, 2 rotate right), scale (0 means 1) and the
 * bitmaps cached for drawing it. result and cutIndex belong to the character-splitting path.
 */
public class AsrCutResult {

    /**
     * The sentence lasts endTime minus startTime, e.g. 1200 and 3500 give 2300 ms on screen.
     */
    private long startTime;
    private long endTime;
    /**
     * Readers must allow for null here, as an object that never got its text still reaches drawing
     * code through the getter.
     */
    private String finalResult;
    private String result;
    private int cutIndex;
    private int voice20Count;
    private String color;
    private TypefaceBean textStyle;
    private int direct;
    private float scale;
    /**
     * bitmapInfo carries a bitmap together with its draw offset, while bitMapText is a bare
     * bitmap. The setters store the references given, so whoever set a bitmap decides when it is
     * recycled.
     */
    private BitmapInfo bitmapInfo;
    private Bitmap bitMapText;

    public AsrCutResult() {
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getFinalResult() {
        return finalResult;
    }

    public void setFinalResult(String finalResult) {
        this.finalResult = finalResult;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getCutIndex() {
        return cutIndex;
    }

    public void setCutIndex(int cutIndex) {
        this.cutIndex = cutIndex;
    }

    public int getVoice20Count() {
        return voice20Count;
    }

    public void setVoice20Count(int voice20Count) {
        this.voice20Count = voice20Count;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public TypefaceBean getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(TypefaceBean textStyle) {
        this.textStyle = textStyle;
    }

    public int getDirect() {
        return direct;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public BitmapInfo getBitmapInfo() {
        return bitmapInfo;
    }

    public void setBitmapInfo(BitmapInfo bitmapInfo) {
        this.bitmapInfo = bitmapInfo;
    }

    public Bitmap getBitMapText() {
        return bitMapText;
    }

    public void setBitMapText(Bitmap bitMapText) {
        this.bitMapText = bitMapText;
    }
}
