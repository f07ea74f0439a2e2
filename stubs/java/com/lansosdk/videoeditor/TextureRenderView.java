// Stand-in for the video SDK's TextureRenderView: a TextureView that sizes itself to the video
// size and a display ratio mode (0 fit inside keeping aspect, 1 fill keeping aspect, 2 the video's
// own size shrunk to fit, 3 the whole space).
package com.lansosdk.videoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class TextureRenderView extends TextureView {
    public static final int AR_ASPECT_FIT_PARENT = 0;
    public static final int AR_ASPECT_FILL_PARENT = 1;
    public static final int AR_ASPECT_WRAP_CONTENT = 2;
    public static final int AR_MATCH_PARENT = 3;

    private int videoWidth, videoHeight;
    private int ratioMode = AR_ASPECT_FIT_PARENT;

    public TextureRenderView(Context context) {
        super(context);
    }

    public TextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDispalyRatio(int mode) {
        ratioMode = mode;
        requestLayout();
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxW = getDefaultSize(videoWidth, widthMeasureSpec);
        int maxH = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth <= 0 || videoHeight <= 0 || ratioMode == AR_MATCH_PARENT || maxW <= 0 || maxH <= 0) {
            setMeasuredDimension(maxW, maxH);
            return;
        }
        float video = videoWidth / (float) videoHeight;
        float space = maxW / (float) maxH;
        int w, h;
        if (ratioMode == AR_ASPECT_WRAP_CONTENT && videoWidth <= maxW && videoHeight <= maxH) {
            w = videoWidth;
            h = videoHeight;
        } else if ((ratioMode == AR_ASPECT_FILL_PARENT) == (video > space)) {
            // fill: the wider video takes the full height; fit: the narrower one does
            h = maxH;
            w = Math.round(maxH * video);
        } else {
            w = maxW;
            h = Math.round(maxW / video);
        }
        setMeasuredDimension(w, h);
    }
}
