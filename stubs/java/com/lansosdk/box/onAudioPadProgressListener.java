// Stand-in for the video SDK's onAudioPadProgressListener: the audio time in microseconds, on the main thread.
package com.lansosdk.box;

public interface onAudioPadProgressListener {
    void onProgress(AudioPad pad, long currentTimeUs);
}
