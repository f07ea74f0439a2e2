package com.torvatec.xiaoshihuoban.bean;

/**
 * EventBus event about the login state; posted as (false, "") on logout.
 */
public class MessageEvent {

    private boolean login;
    private String message;

    public MessageEvent(boolean login, String message) {
        this.login = login;
        this.message = message;
    }

    public boolean isLogin() {
        return login;
    }

    public String getMessage() {
        return message;
    }
}
