package com.torvatec.xiaoshihuoban.bean;

/**
 * A picture in the demo list; nothing reads its content yet.
 */
public class PictureBean {

    public PictureBean() {
    }
}
