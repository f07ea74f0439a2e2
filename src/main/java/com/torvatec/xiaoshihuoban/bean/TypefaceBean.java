package com.torvatec.xiaoshihuoban.bean;

/**
 * A subtitle font: type 2 means path is a file path, otherwise path names a font under assets/fonts/.
 */
public class TypefaceBean {

    private String path;
    private int type;

    public TypefaceBean() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
