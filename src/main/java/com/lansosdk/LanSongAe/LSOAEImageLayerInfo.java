/*
 * Holds an image layer's fixed pixel size and id and its start, given both as a frame and in
 * microseconds; only the start fields stay writable.
 */
package com.lansosdk.LanSongAe;

public class LSOAEImageLayerInfo {
    public final int width;
    public final int height;

    public final String imgId;
    public float startFrame;
    public long startTimeUs;

    public LSOAEImageLayerInfo(int w, int h, String id, float start, long startTimeUs) {
        width = w;
        height = h;
        imgId = id;
        startFrame = start;
        this.startTimeUs = startTimeUs;
    }

    /**
     * Joins all five fields as label:value pairs.
     */
    @Override
    public String toString() {
        return "image_id:" + imgId
                + " width:" + width
                + " height:" + height
                + " startFrame:" + startFrame
                + " startTimeUs:" + startTimeUs;
    }
}
