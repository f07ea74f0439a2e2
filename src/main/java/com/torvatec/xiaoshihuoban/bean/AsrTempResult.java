package com.torvatec.xiaoshihuoban.bean;

/**
 * A partial recognition result with the time since speech was detected (ms).
 */
public class AsrTempResult {

    private String result;
    private long time;

    public AsrTempResult() {
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
