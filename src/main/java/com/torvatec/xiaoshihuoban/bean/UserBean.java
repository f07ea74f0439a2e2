/*
 * Holds the user fields from getUserInfo as the server sends them. The flag fields are ints, not
 * booleans, so callers compare them with numbers, and a key missing from the JSON leaves its field
 * at 0 or null.
 */
package com.torvatec.xiaoshihuoban.bean;

/**
 * The logged-in user as the server returns it. over_time is the VIP end in epoch seconds.
 */
public class UserBean {

    /**
     * Callers can read this one value both as the user's shown ID and as the code that
     * RemoteService.bindRecommend sends.
     */
    private String code; // the user's own ID, also the code others bind as referrer
    /**
     * Seconds, not milliseconds: compare with System.currentTimeMillis() / 1000, or multiply by
     * 1000 before building a Date, e.g. 100 becomes 100000 ms.
     */
    private long over_time;
    private String fid;
    private String nickname;
    private String avatar;
    /**
     * is_vip and the other two flags are 0 by default, so an answer without them reads as 0 here.
     */
    private int is_vip;
    private int is_agent;
    private int is_distribution;

    public UserBean() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getOver_time() {
        return over_time;
    }

    public void setOver_time(long over_time) {
        this.over_time = over_time;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public int getIs_agent() {
        return is_agent;
    }

    public void setIs_agent(int is_agent) {
        this.is_agent = is_agent;
    }

    public int getIs_distribution() {
        return is_distribution;
    }

    public void setIs_distribution(int is_distribution) {
        this.is_distribution = is_distribution;
    }
}
