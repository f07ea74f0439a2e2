package com.torvatec.xiaoshihuoban.Utils;

/**
 * What the joint screen and the screens it opens share: the video, the picture joined after it
 * with its show time, and the background.
 */
public class JointVideoUtil {

    private static JointInfo info;

    public static synchronized JointInfo getInfo() {
        if (info == null) {
            info = new JointInfo();
        }
        return info;
    }

    /**
     * Forgets the state; the next getInfo starts empty.
     */
    public static synchronized void destroy() {
        info = null;
    }

    public static class JointInfo {

        private String videoPath;
        private String picPath;
        /**
         * How long the picture shows, in ms; 0 until chosen.
         */
        private int picShowTime;
        private boolean needRefresh;
        private String bgPath;

        public String getVideoPath() {
            return videoPath;
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }

        public String getPicPath() {
            return picPath;
        }

        public void setPicPath(String picPath) {
            this.picPath = picPath;
        }

        public int getPicShowTime() {
            return picShowTime;
        }

        public void setPicShowTime(int picShowTime) {
            this.picShowTime = picShowTime;
        }

        public boolean isNeedRefresh() {
            return needRefresh;
        }

        public void setNeedRefresh(boolean needRefresh) {
            this.needRefresh = needRefresh;
        }

        public String getBgPath() {
            return bgPath;
        }

        public void setBgPath(String bgPath) {
            this.bgPath = bgPath;
        }
    }
}
