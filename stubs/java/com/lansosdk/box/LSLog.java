// Stand-in for the video SDK's LSLog: the log tag and helpers, writing to android.util.Log.
package com.lansosdk.box;

import android.util.Log;

public class LSLog {
    public static final String TAG = "LanSongSDK";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
