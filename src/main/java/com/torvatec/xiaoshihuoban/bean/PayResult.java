package com.torvatec.xiaoshihuoban.bean;

/**
 * Answer of pay: paid is 1 when paid, 0 when not.
 */
public class PayResult extends BaseResult {

    private int paid;

    public PayResult() {
    }

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }
}
