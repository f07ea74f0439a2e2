/*
 * Holds the settings object of the getConfig answer. Its field names follow the server's
 * snake_case keys, so renaming a field breaks the JSON mapping unless it is given a
 * SerializedName.
 */
package com.torvatec.xiaoshihuoban.bean;

/**
 * App settings from the server: share texts and picture, service contact, VIP price.
 */
public class ConfigBean {

    private String share_title;
    private String share_content;
    private String wx;
    private String qrcode;
    private String phone;
    /**
     * The price is kept as the server's text, so it shows exactly as sent but must be parsed
     * before any arithmetic.
     */
    private String android_price;
    private String share_pic;

    public ConfigBean() {
    }

    /**
     * Share title, content and picture come straight from the server; any may be null if its key
     * is absent.
     */
    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_content() {
        return share_content;
    }

    public void setShare_content(String share_content) {
        this.share_content = share_content;
    }

    public String getWx() {
        return wx;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    /**
     * A contact number stored as text, so leading zeros and symbols survive.
     */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAndroid_price() {
        return android_price;
    }

    public void setAndroid_price(String android_price) {
        this.android_price = android_price;
    }

    public String getShare_pic() {
        return share_pic;
    }

    public void setShare_pic(String share_pic) {
        this.share_pic = share_pic;
    }
}
