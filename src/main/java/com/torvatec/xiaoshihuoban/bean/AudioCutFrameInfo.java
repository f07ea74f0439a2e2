package com.torvatec.xiaoshihuoban.bean;

/**
 * One chunk of audio sent to the Tencent recognition: base64 data, sequence, length, end flag.
 */
public class AudioCutFrameInfo {

    private String data;
    private boolean end;
    private String speech_id;
    private int seq;
    private int len;

    public AudioCutFrameInfo() {
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public String getSpeech_id() {
        return speech_id;
    }

    public void setSpeech_id(String speech_id) {
        this.speech_id = speech_id;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }
}
