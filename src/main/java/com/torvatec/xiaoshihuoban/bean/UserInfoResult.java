package com.torvatec.xiaoshihuoban.bean;

/**
 * Answer of getUserInfo: the user in data.
 */
public class UserInfoResult extends BaseResult {

    private UserBean data;

    public UserInfoResult() {
    }

    public UserBean getData() {
        return data;
    }

    public void setData(UserBean data) {
        this.data = data;
    }
}
