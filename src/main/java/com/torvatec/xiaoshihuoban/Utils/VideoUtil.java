/*
 * Finds the newest video in the device's media store and decodes its first frame as a Bitmap,
 * turning every failure into null. A cursor query sorted by date added picks the row, and a
 * MediaMetadataRetriever decodes the frame. The finally block closes the cursor and releases the
 * retriever on every way out, including the early returns.
 */
package com.torvatec.xiaoshihuoban.Utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * 视频工具
 */
public class VideoUtil {

    private static final String TAG = "VideoUtil";

    /**
     * The first frame of the newest video in MediaStore (by date_added), or null when there is no
     * video or anything fails. The file path is used when the store gives one, else its content uri.
     */
    public static Bitmap getFistVideoThumb(Context context) {
        Cursor cursor = null;
        MediaMetadataRetriever retriever = null;
        try {
            // The projection fixes the columns read below: index 0 is _ID and index 1 is DATA. The
            // descending sort puts the newest video in the first row.
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA},
                    null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
            // A null cursor or an empty store both end in null before a retriever is created.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            long id = cursor.getLong(0);
            String path = cursor.getString(1);
            retriever = new MediaMetadataRetriever();
            // When DATA is empty, the row's id is appended to the store uri so the video can still
            // be opened through the resolver.
            if (!TextUtils.isEmpty(path)) {
                retriever.setDataSource(path);
            } else {
                retriever.setDataSource(context,
                        ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
            }
            // Time 0 asks for the frame at the very start of the video; the time is given in
            // microseconds.
            return retriever.getFrameAtTime(0);
        } catch (Exception e) {
            LogUtil.e(TAG, "video thumb failed: " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (retriever != null) {
                // A failure while releasing is only logged, so it cannot replace the frame or the
                // null already being returned.
                try {
                    retriever.release();
                } catch (Exception e) {
                    LogUtil.e(TAG, "release failed: " + e.getMessage());
                }
            }
        }
    }
}
