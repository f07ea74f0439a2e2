package com.torvatec.xiaoshihuoban.bean;

/**
 * Answer to binding a referrer code (code and msg only).
 */
public class SetRecommendResult extends BaseResult {

    public SetRecommendResult() {
    }
}
