// Stand-in for the video SDK's onVideoEditorProgressListener: percent done (ends at 100), on the main thread.
package com.lansosdk.videoeditor;

public interface onVideoEditorProgressListener {
    void onProgress(VideoEditor v, int percent);
}
