/*
 * Holds the figures for an agent center screen: amounts as floats (balance, freezing, total),
 * counts, region names and a level string. They are read and written through plain getters and
 * setters with no checks or derived values.
 */
package com.torvatec.xiaoshihuoban.bean;

public class ProxyCenterBean {

    private float balance;    //可提现
    private float freezing;       //冻结
    private String agent_province; //省
    private String agent_city;  //市
    private int agent_user;           //用户数量
    private float total;      //总进账

    /**
     * The dis_ fields and surplus are set only through their setters, and three of them are int,
     * unlike balance and total, so a value such as 12.5 cannot be stored in dis_out, dis_total or
     * surplus.
     */
    private String dis_level;          //达标
    private int dis_out;           //已提现
    private int dis_total;         //总进账
    private int surplus;           //剩余

    public ProxyCenterBean() {
    }

    /**
     * Takes balance, freezing and total as int and widens them to float; dis_level stays null and
     * dis_out, dis_total and surplus stay 0.
     */
    public ProxyCenterBean(int balance, int freezing, String agent_province, String agent_city, int agent_user, int total) {
        this.balance = balance;
        this.freezing = freezing;
        this.agent_province = agent_province;
        this.agent_city = agent_city;
        this.agent_user = agent_user;
        this.total = total;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public float getFreezing() {
        return freezing;
    }

    public void setFreezing(float freezing) {
        this.freezing = freezing;
    }

    public String getAgent_province() {
        return agent_province;
    }

    public void setAgent_province(String agent_province) {
        this.agent_province = agent_province;
    }

    public String getAgent_city() {
        return agent_city;
    }

    public void setAgent_city(String agent_city) {
        this.agent_city = agent_city;
    }

    public int getAgent_user() {
        return agent_user;
    }

    public void setAgent_user(int agent_user) {
        this.agent_user = agent_user;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public String getDis_level() {
        return dis_level;
    }

    public void setDis_level(String dis_level) {
        this.dis_level = dis_level;
    }

    public int getDis_out() {
        return dis_out;
    }

    public void setDis_out(int dis_out) {
        this.dis_out = dis_out;
    }

    public int getDis_total() {
        return dis_total;
    }

    public void setDis_total(int dis_total) {
        this.dis_total = dis_total;
    }

    public int getSurplus() {
        return surplus;
    }

    public void setSurplus(int surplus) {
        this.surplus = surplus;
    }
}
