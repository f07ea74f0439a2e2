package com.torvatec.xiaoshihuoban.bean;

/**
 * One music category (tab): its id is the tabName of getEditInfo.
 */
public class MusicCategory {

    private String id;
    private String name;

    public MusicCategory() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
