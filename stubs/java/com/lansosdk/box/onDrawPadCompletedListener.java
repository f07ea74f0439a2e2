// Stand-in for the video SDK's onDrawPadCompletedListener (called on the main thread).
package com.lansosdk.box;

public interface onDrawPadCompletedListener {
    void onCompleted(DrawPad v);
}
