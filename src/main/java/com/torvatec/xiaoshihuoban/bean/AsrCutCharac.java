package com.torvatec.xiaoshihuoban.bean;

/**
 * One recognised character. cutTag -1 means not yet assigned to a sentence.
 */
public class AsrCutCharac {

    private String charac;
    private int cutTag = -1;

    public AsrCutCharac() {
    }

    public String getCharac() {
        return charac;
    }

    public void setCharac(String charac) {
        this.charac = charac;
    }

    public int getCutTag() {
        return cutTag;
    }

    public void setCutTag(int cutTag) {
        this.cutTag = cutTag;
    }
}
