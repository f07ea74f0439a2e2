package com.torvatec.xiaoshihuoban.bean;

/**
 * Answer of getDistribution: the distribution or agent figures in data.
 */
public class ProxyCenterResult extends BaseResult {

    private ProxyCenterBean data;

    public ProxyCenterResult() {
    }

    public ProxyCenterBean getData() {
        return data;
    }

    public void setData(ProxyCenterBean data) {
        this.data = data;
    }
}
