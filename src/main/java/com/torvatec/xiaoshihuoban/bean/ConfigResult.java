package com.torvatec.xiaoshihuoban.bean;

/**
 * Answer of getConfig: the settings in data.
 */
public class ConfigResult extends BaseResult {

    private ConfigBean data;

    public ConfigResult() {
    }

    public ConfigBean getData() {
        return data;
    }

    public void setData(ConfigBean data) {
        this.data = data;
    }
}
