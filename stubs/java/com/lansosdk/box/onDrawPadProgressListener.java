// Stand-in for the video SDK's onDrawPadProgressListener: the pad time in microseconds, on the main thread.
package com.lansosdk.box;

public interface onDrawPadProgressListener {
    void onProgress(DrawPad v, long currentTimeUs);
}
