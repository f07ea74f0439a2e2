/*
 * Wraps the category list; datalist stays null when the answer has none, such as after a failed
 * code.
 */
package com.torvatec.xiaoshihuoban.bean;

import java.util.List;

/**
 * Answer of getMusicCategory: the categories in datalist.
 */
public class MusicResult extends BaseResult {

    private List<MusicCategory> datalist;

    public MusicResult() {
    }

    public List<MusicCategory> getDatalist() {
        return datalist;
    }

    public void setDatalist(List<MusicCategory> datalist) {
        this.datalist = datalist;
    }
}
