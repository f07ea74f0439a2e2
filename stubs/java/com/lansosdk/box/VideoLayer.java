// Stand-in for the video SDK's VideoLayer: a layer showing a video, either fed by an outside player
// through getVideoTexture() (DrawPadView) or read from a file (DrawPadAllExecute). By default it is
// fitted to the pad width and centred.
package com.lansosdk.box;

import android.graphics.SurfaceTexture;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.concurrent.atomic.AtomicInteger;

public class VideoLayer extends Layer {
    private final int videoWidth, videoHeight;
    private final String videoPath;
    private SurfaceTexture videoTexture;
    private static final AtomicInteger textureNames = new AtomicInteger(1);

    /** A layer fed by an outside producer through getVideoTexture(). */
    public VideoLayer(int videoWidth, int videoHeight, LanSongFilter filter, DrawPadUpdateMode mode) {
        this(null, videoWidth, videoHeight, filter, mode);
    }

    /** A layer showing the file at path (its displayed size is videoWidth x videoHeight). */
    public VideoLayer(String path, int videoWidth, int videoHeight, LanSongFilter filter, DrawPadUpdateMode mode) {
        super(0, 0, filter, mode);
        this.videoPath = path;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    @Override
    protected int onInit() {
        super.onInit();
        renderer = new ProjectionRenderer(new TextureQuad(QuadConstants.DEFAULT_QUAD));
        layerWidth = padWidth;
        if (videoWidth > 0 && videoHeight > 0) {
            layerHeight = (int) ((long) padWidth * videoHeight / videoWidth);
        } else {
            layerHeight = padHeight;
        }
        renderer.setSize(layerWidth, layerHeight);
        renderer.setPosition(padWidth / 2.0f, padHeight / 2.0f);
        updateMatrix();
        return 0;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        synchronized (this) {
            if (videoTexture != null) {
                videoTexture.release();
                videoTexture = null;
            }
        }
    }

    /**
     * The texture a player renders into. Created on first use.
     */
    public synchronized SurfaceTexture getVideoTexture() {
        if (videoTexture == null) {
            videoTexture = new SurfaceTexture(textureNames.getAndIncrement());
            if (videoWidth > 0 && videoHeight > 0) {
                videoTexture.setDefaultBufferSize(videoWidth, videoHeight);
            }
        }
        return videoTexture;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }
}
