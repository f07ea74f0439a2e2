// Stand-in for the video SDK's LanSongFileUtil: new unique paths in the SDK's "box" folder
// (<external storage>/lansongBox/, or <java.io.tmpdir>/lansongBox/ when that cannot be made) and
// small file helpers.
package com.lansosdk.videoeditor;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class LanSongFileUtil {
    private static final String TAG = "LanSongFileUtil";
    private static final AtomicInteger counter = new AtomicInteger();
    private static File boxDir;

    /** The box folder, created on first use. */
    public static synchronized String getBoxDir() {
        if (boxDir == null || !boxDir.isDirectory()) {
            File dir = null;
            try {
                dir = new File(Environment.getExternalStorageDirectory(), "lansongBox");
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    dir = null;
                }
            } catch (Throwable e) {
                dir = null;
            }
            if (dir == null) {
                dir = new File(System.getProperty("java.io.tmpdir"), "lansongBox");
                dir.mkdirs();
            }
            boxDir = dir;
        }
        return boxDir.getAbsolutePath();
    }

    /** A new unique path in the box folder ending with suffix (e.g. ".mp4"); the file is not created. */
    public static String newFilePathInBox(String suffix) {
        if (suffix == null) {
            suffix = "";
        } else if (!suffix.isEmpty() && !suffix.startsWith(".")) {
            suffix = "." + suffix;
        }
        String stamp = new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date());
        File file;
        do {
            file = new File(getBoxDir(), stamp + "_" + counter.incrementAndGet() + suffix);
        } while (file.exists());
        return file.getAbsolutePath();
    }

    public static String newMp4PathInBox() {
        return newFilePathInBox(".mp4");
    }

    /** Creates a new empty file with that suffix in the box folder and returns its path. */
    public static String createFileInBox(String suffix) {
        String path = newFilePathInBox(suffix);
        try {
            new File(path).createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "cannot create " + path + ": " + e);
        }
        return path;
    }

    public static String createMp4FileInBox() {
        return createFileInBox(".mp4");
    }

    /** Deletes the file; false for null or a file that could not be deleted. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
