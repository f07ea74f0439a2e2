// Stand-in for the video SDK's VPlayer, the app-facing player; see VideoPlayer for how it plays.
package com.lansosdk.videoplayer;

import android.content.Context;

public class VPlayer extends VideoPlayer {

    public VPlayer(Context context) {
        super(context);
    }
}
