package com.torvatec.xiaoshihuoban;

import android.os.Environment;

/**
 * Folders of the app under <external storage>/videopartner. They are created by the code that
 * writes into them.
 */
public class Constants {

    public static final String DIR_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/videopartner";

    /**
     * Downloaded background music.
     */
    public static final String DIR_MUSIC = DIR_ROOT + "/music";

    /**
     * Cache, measured and cleared from the user center.
     */
    public static final String DIR_TEMP = DIR_ROOT + "/temp";

    /**
     * Export folder of the finished videos.
     */
    public static final String DIR_VIDEO = DIR_ROOT + "/video";
}
