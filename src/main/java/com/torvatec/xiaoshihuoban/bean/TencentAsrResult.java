package com.torvatec.xiaoshihuoban.bean;

/**
 * Answer of the Tencent recognition service (retrofit/TencentAsrService); the only reader,
 * TencentAsrUtil, is out of the build, so no field is read yet.
 */
public class TencentAsrResult {

    public TencentAsrResult() {
    }
}
