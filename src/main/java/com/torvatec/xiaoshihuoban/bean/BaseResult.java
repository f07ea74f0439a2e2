package com.torvatec.xiaoshihuoban.bean;

/**
 * Common head of the server's JSON answers. code 1 means success; msg explains any other code.
 */
public class BaseResult {

    private int code;
    private String msg;

    public BaseResult() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
