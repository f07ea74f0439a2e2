package com.torvatec.xiaoshihuoban.bean;

/**
 * Answer of the Tencent speech recognition: ret 0 means success, msg explains any other value,
 * data holds the chunk it answers and the text recognised so far.
 */
public class TencentAsrResult {

    private int ret;
    private String msg;
    private Data data;

    public TencentAsrResult() {
    }

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return "TencentAsrResult{ret=" + ret + ", msg='" + msg + "', data=" + data + "}";
    }

    public static class Data {

        private String speech_id;
        private int seq;
        private int len;
        private int end;
        private String text;

        public Data() {
        }

        public String getSpeech_id() {
            return speech_id;
        }

        public int getSeq() {
            return seq;
        }

        public int getLen() {
            return len;
        }

        public int getEnd() {
            return end;
        }

        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            return "{speech_id='" + speech_id + "', seq=" + seq + ", len=" + len + ", end=" + end
                    + ", text='" + text + "'}";
        }
    }
}
