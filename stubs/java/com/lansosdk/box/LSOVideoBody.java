// Stand-in for the video SDK's LSOVideoBody: one clip for DrawPadConcatVideo, probed with ffprobe
// (through MediaInfo) when it is made.
package com.lansosdk.box;

import com.lansosdk.videoeditor.MediaInfo;

public class LSOVideoBody {
    public final String videoPath;
    public final float frameRate;
    public final boolean hasAudio;
    public final float vDurationS;

    public LSOVideoBody(String path) throws Exception {
        MediaInfo info = new MediaInfo(path);
        if (!info.prepare() || !info.isHaveVideo()) {
            throw new Exception("LSOVideoBody: not a video file: " + path);
        }
        videoPath = path;
        frameRate = info.vFrameRate;
        hasAudio = info.isHaveAudio();
        vDurationS = info.vDuration;
    }
}
