package com.torvatec.xiaoshihuoban.Utils;

import com.torvatec.xiaoshihuoban.bean.VideoMergeBean;

/**
 * The two parts of a merge, shared between the merge screen and the screens that fill them.
 */
public class VideoMergeUtil {

    private static MergeInfo info;

    public static synchronized MergeInfo getInfo() {
        if (info == null) {
            info = new MergeInfo();
        }
        return info;
    }

    /**
     * Forgets both parts; the next getInfo starts empty.
     */
    public static synchronized void destroy() {
        info = null;
    }

    public static class MergeInfo {

        /**
         * null until chosen.
         */
        private VideoMergeBean part1;
        private VideoMergeBean part2;

        public VideoMergeBean getPart1() {
            return part1;
        }

        public void setPart1(VideoMergeBean part1) {
            this.part1 = part1;
        }

        public VideoMergeBean getPart2() {
            return part2;
        }

        public void setPart2(VideoMergeBean part2) {
            this.part2 = part2;
        }
    }
}
