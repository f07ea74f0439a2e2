// Stand-in for the video SDK's DrawPadUpdateMode: how a pad redraws (on a timer, or when every video
// layer has a new frame).
package com.lansosdk.box;

public enum DrawPadUpdateMode {
    AUTO_FLUSH,
    ALL_VIDEO_READY
}
