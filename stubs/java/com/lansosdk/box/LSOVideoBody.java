// Stand-in for the video SDK's LSOVideoBody: one clip for DrawPadConcatVideo, probed with ffprobe
// (through MediaInfo) when it is made.
package com.lansosdk.box;

import com.lansosdk.videoeditor.MediaInfo;

public class LSOVideoBody {
    public final String videoPath;
    /** Displayed size (rotation applied). */
    public final int width, height;
    public final float frameRate;
    public final boolean hasAudio;
    public final float vDurationS;
    public final float aDurationS;

    public LSOVideoBody(String path) throws Exception {
        MediaInfo info = new MediaInfo(path);
        if (!info.prepare() || !info.isHaveVideo()) {
            throw new Exception("LSOVideoBody: not a video file: " + path);
        }
        videoPath = path;
        boolean turned = info.vRotateAngle == 90 || info.vRotateAngle == 270;
        width = turned ? info.vHeight : info.vWidth;
        height = turned ? info.vWidth : info.vHeight;
        frameRate = info.vFrameRate;
        hasAudio = info.isHaveAudio();
        vDurationS = info.vDuration;
        aDurationS = info.aDuration;
    }

    public float getDurationS() {
        return vDurationS;
    }
}
