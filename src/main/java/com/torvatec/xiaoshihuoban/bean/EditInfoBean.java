package com.torvatec.xiaoshihuoban.bean;

/**
 * One listed file (a music item or a picture): title, singer and the full URL of the file in path.
 */
public class EditInfoBean {

    private String title;
    private String singer;
    private String path;

    public EditInfoBean() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
