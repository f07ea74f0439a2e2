// Stand-in for the video SDK's onDrawPadErrorListener (called on the main thread).
package com.lansosdk.box;

public interface onDrawPadErrorListener {
    void onError(DrawPad v, int what);
}
