/*
 * Shows the share page in the web view that WebviewActivity sets up, using this screen's own
 * layout, and lets the page's script call back into saveImage. Saving draws the web view's parent
 * into a bitmap without the title row, writes it as a JPEG named after the user's code and asks
 * the media scanner to index it.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.view.View;
import android.widget.Toast;

import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.Utils.UserInfoUtil;
import com.torvatec.xiaoshihuoban.custom.ShareQRObject;
import com.torvatec.xiaoshihuoban.entity.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 推荐好友：分享页（"webview_url"），页面通过 ShareQRObject 调用保存图片与分享
 */
public class ShareActivity extends WebviewActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void initWebView() {
        // The page's script reaches the object by the name "android"; any other name would break
        // those calls.
        webView.addJavascriptInterface(new ShareQRObject(this), "android");
    }

    /**
     * Saves the shown page (the screen below the title row) as a JPEG into the camera folder. The
     * page calls this through ShareQRObject on the JavaScript thread, so the work is moved to the
     * UI thread.
     */
    public void saveImage() {
        runOnUiThread(() -> {
            View screen = (View) webView.getParent();
            int top = findViewById(R.id.rl_title).getBottom();
            // Before layout the width is 0, and a view no taller than the title would give a zero
            // or negative bitmap height, which createBitmap rejects.
            if (screen.getWidth() <= 0 || screen.getHeight() <= top) {
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight() - top, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Shifting up by top puts the title's bottom edge at bitmap row 0; with top 150 and a
            // 1920-pixel-tall screen the bitmap is 1770 rows tall.
            canvas.translate(0, -top);
            screen.draw(canvas);
            File dir = Storage.getCameraDir();
            dir.mkdirs();
            // One name per user code, so saving again replaces the earlier picture.
            File file = new File(dir, "QR_CODE_" + UserInfoUtil.getUser().getCode() + ".jpg");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } catch (IOException e) {
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                return;
            } finally {
                bitmap.recycle();
            }
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
            Toast.makeText(this, "已保存到相册：" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        });
    }
}
