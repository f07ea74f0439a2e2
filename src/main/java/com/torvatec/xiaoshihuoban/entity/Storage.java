package com.torvatec.xiaoshihuoban.entity;

import android.os.Environment;

import java.io.File;

public class Storage {

    /**
     * The camera folder of external storage (DCIM/Camera), where the gallery finds saved pictures.
     */
    public static File getCameraDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }
}
