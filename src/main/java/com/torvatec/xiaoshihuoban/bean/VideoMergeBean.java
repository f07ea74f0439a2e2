package com.torvatec.xiaoshihuoban.bean;

/**
 * One part of a merge: type 1 is a picture, 2 a video, at path. showTime is how long the part
 * shows, in ms; 0 means no duration chosen yet.
 */
public class VideoMergeBean {

    private int type;
    private String path;
    private long showTime;

    public VideoMergeBean(int type, String path) {
        this.type = type;
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }
}
