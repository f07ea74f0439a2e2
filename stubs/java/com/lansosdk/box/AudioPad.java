// Stand-in for the video SDK's AudioPad. In the app it is only the first argument of the audio
// progress listener; the mixing itself is done by AudioPadExecute with ffmpeg.
package com.lansosdk.box;

import android.content.Context;

public class AudioPad {
    private final Context context;

    public AudioPad(Context context) {
        this.context = context;
    }
}
