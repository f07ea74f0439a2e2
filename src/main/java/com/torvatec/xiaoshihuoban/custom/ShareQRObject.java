/*
 * Bridges a WebView page in ShareActivity to native actions: saving the QR image, sharing to
 * WeChat, and a QQ notice. Each @JavascriptInterface method is callable from page script and
 * either delegates to the host activity or to utility classes. The private saving path writes a
 * JPEG to the camera directory and then registers it with the media store.
 */
package com.torvatec.xiaoshihuoban.custom;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.torvatec.xiaoshihuoban.MyApplication;
import com.torvatec.xiaoshihuoban.activity.ShareActivity;
import com.torvatec.xiaoshihuoban.entity.Storage;
import com.torvatec.xiaoshihuoban.utils.ToastyUtil;
import com.torvatec.xiaoshihuoban.Utils.UserInfoUtil;
import com.torvatec.xiaoshihuoban.utils.WxUtils;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareQRObject {

    /**
     * Host activity that page calls are forwarded to; it is also the Context for the toasts.
     */
    private ShareActivity activity;

    public ShareQRObject(ShareActivity activity) {
        this.activity = activity;
    }

    /**
     * Takes no image from the page; the host activity's own saveImage produces and saves the
     * picture.
     */
    @JavascriptInterface
    public void savePic() {
        activity.saveImage();
    }

    /**
     * Names the file after the current user's code and aborts with an error toast when external
     * storage is not mounted.
     */
    private void saveImage(Bitmap bitmap) {
        String fileName = "QR_CODE_" + UserInfoUtil.getUser().getCode() + ".jpg";
        String path = Storage.getCameraDir().getAbsolutePath();
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Toasty.error(activity, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(path + fileName);
        try {
            // Parent directories and the file are created only when missing; an existing file is
            // truncated and overwritten by the stream.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality, so the image is the least compressed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Toasty.success(activity, "保存成功", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toasty.error(activity, "保存失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        // Runs after both the success and the IOException branch.
        addMediaStore(file, file.getAbsolutePath());
    }

    /**
     * Inserts a row holding the name, path, modified time, size and MIME type, then asks the media
     * scanner to scan the path; any exception is swallowed.
     */
    private void addMediaStore(File file, String path) {
        try {
            ContentResolver resolver = MyApplication.getContext().getContentResolver();
            ContentValues values = new ContentValues(5);
            values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Video.VideoColumns.DATA, file.getPath());
            // Converts milliseconds to whole seconds, e.g. 5500 ms becomes 5.
            values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Video.VideoColumns.SIZE, file.length());
            values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "image/jpeg");
            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            MediaScannerConnection.scanFile(MyApplication.getContext(), new String[]{path},
                    null, null);
        } catch (Exception e) {
        }

    }

    @JavascriptInterface
    public void share_friend() {
        // Passes 0 here; share_moments passes 1 to the same call.
        WxUtils.shareWeb(0);
    }

    @JavascriptInterface
    public void share_moments() {
        WxUtils.shareWeb(1);
    }

    @JavascriptInterface
    public void share_qq() {
        // QQ sharing only shows an info toast; nothing is shared.
        ToastyUtil.showShortInfo("因QQ平台原因，暂时无法分享至QQ");
    }

    @JavascriptInterface
    public void show_Description(String description) {
    }

    @JavascriptInterface
    public void show_Source(String source) {
    }
}
