/*
 * Shows one bitmap as a drawing-pad layer, with sub-layers drawn after it. onInit uploads the
 * bitmap to a texture, builds a pad-sized orthographic projection, centres the renderer and fits
 * the drawn size. onPrepareFrame re-uploads when switchBitmap has queued a new bitmap and passes
 * the textures to the sub-layers, and drawFrame draws through the filter or default path, then the
 * sub-layers. bitmapLock guards the bitmap swap between the caller's thread and the render thread.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.lansosdk.LanSongFilter.LanSongFilter;

/**
 * BitmapLayer
 * <p>
 * Bitmap所在的层, 用来在画布上显示一张图片. 此层包含有SubLayer 动画支持 <br>
 * 提供: 1.透明度设置 <br>
 * 2.其他的动画设置 <br>
 */
public class BitmapLayer extends Layer {
    private static final String logTag = LSLog.TAG;
    private final TextureQuad transform = new TextureQuad(QuadConstants.DEFAULT_QUAD);
    private final Object frameLock = new Object();
    private SubLayerManager subLayerManager;
    private float[] projection = new float[16];
    /**
     * GL texture of the current bitmap, replaced on each switch.
     */
    private int textureId;

    private Bitmap bitmap;
    private int bitmapWidth, bitmapHeight;
    /**
     * Passed to the first upload only; later switches pass alphaEnabled instead.
     */
    private boolean premultiplied = false;

    private volatile boolean frameReady = false;
    private boolean projectionSet = false;

    /**
     * Set by switchBitmap under bitmapLock and cleared by onPrepareFrame once the new texture is
     * uploaded.
     */
    private boolean bitmapChanged;

    private boolean alphaEnabled = true;

    private Object bitmapLock = new Object();
    /**
     * 如果开启,则当bitmap的宽高改变后, 重新根据这个新的BitmapLayer的宽度,设置缩放,位移信息.<br>
     * 默认为false.
     */
    public static boolean switchBitmapScaleEnable;

    public BitmapLayer(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapWidth = this.bitmap.getWidth();
        bitmapHeight = this.bitmap.getHeight();
        this.premultiplied = false;
    }

    /**
     * BitmapLayer的构造函数
     *
     * @param bitmap      bitmap文件
     * @param width       宽度
     * @param height      高度
     * @param filter      输入的滤镜
     * @param updateMode  驱动方式
     */
    public BitmapLayer(Bitmap bitmap, int width, int height, LanSongFilter filter,
                       DrawPadUpdateMode updateMode) {
        super(width, height, filter, updateMode);
        this.bitmap = bitmap;
        bitmapWidth = this.bitmap.getWidth();
        bitmapHeight = this.bitmap.getHeight();

        this.premultiplied = false;
    }

    /**
     * BitmapLayer的构造函数
     *
     * @param bitmap             bitmap文件
     * @param premultiplied      此图片是否经过预乘
     * @param width              宽度
     * @param height             高度
     * @param filter             输入的滤镜
     * @param updateMode         驱动方式
     */
    public BitmapLayer(Bitmap bitmap, boolean premultiplied, int width, int height,
                       LanSongFilter filter, DrawPadUpdateMode updateMode) {
        super(width, height, filter, updateMode);
        this.bitmap = bitmap;
        bitmapWidth = this.bitmap.getWidth();
        bitmapHeight = this.bitmap.getHeight();

        this.premultiplied = premultiplied;
    }

    // 实际绘制时按照此尺寸绘制
    private void fitBitmapToLayer() {

        float displayWidth = bitmapWidth;
        float displayHeight = bitmapHeight;

        int outWidth = padWidth;
        int outHeight = padHeight;

        // Shrinks only when the bitmap's area exceeds the pad's; the longer side takes the pad's
        // size and the other keeps the aspect ratio. Example: 2000x1000 on a 1280x720 pad gives
        // 1280 x (1000 * 1280 / 2000) = 1280x640.
        if (bitmapWidth * bitmapHeight > outWidth * outHeight) {
            if (bitmapWidth > bitmapHeight) {
                displayWidth = outWidth;
                displayHeight = displayHeight * displayWidth / bitmapWidth;

            } else {
                displayHeight = outHeight;
                displayWidth = displayWidth * displayHeight / bitmapHeight;
            }
        }
        if (renderer != null) {
            renderer.setSize(displayWidth, displayHeight);
        }
        // These sizes are the base that setScale multiplies.
        layerWidth = (int) displayWidth;
        layerHeight = (int) displayHeight;
        
        updateMatrix();
    }

    @Override
    protected final int onInit() {
        super.onInit();
        if (bitmap != null) {

            renderer = new ProjectionRenderer(transform);

            textureId = TextureUtils.loadTexture(this.bitmap, -1, this.premultiplied);

            // Projection and fit happen once, and only after the pad size is known.
            if (padWidth > 0 && padHeight > 0 && !projectionSet) {

                Matrix.orthoM(projection, 0, 0, padWidth, 0, padHeight, -1, 1);

                renderer.setPosition(padWidth / 2.0f, padHeight / 2.0f);

                fitBitmapToLayer();

                projectionSet = true;
            }
        }
        // A new manager is created on each onInit, sized from the layer size set just above.
        subLayerManager = new SubLayerManager(padWidth, padHeight, 3);
        updateMatrix();
        subLayerManager.setLayerSize(layerWidth, layerHeight);
        synchronized (frameLock) {
            // Notify the updating thread that a frame is available.
            frameReady = true;
            frameLock.notify();
        }

        return 0;
    }

    /**
     *  添加一个子层(继承于原始的宽度,高度和滤镜)
     *
     * @return 若成功, 返回SubLayer,否则为Null
     */
    public SubLayer addSubLayer() {
        if (subLayerManager != null) {
            return subLayerManager.addSubLayer();
        } else {
            return null;
        }
    }

    /**
     * 添加一个子层,如果主层存在滤镜, 可以在创建时指明: 是否单独使用子层中的滤镜, 还是和主层的一起使用.
     *
     * @param separated false
     * @return 若成功, 返回SubLayer,否则为Null
     */
    public SubLayer addSubLayerUseMainFilter(boolean separated) {
        if (subLayerManager != null) {
            return subLayerManager.addSubLayerUseMainFilter(separated);
        } else {
            return null;
        }
    }

    @Override
    protected final void onRelease() {
        super.onRelease();
        if (subLayerManager != null) {
            subLayerManager.release();
            subLayerManager = null;
        }

    }

    @Override
    protected final boolean waitFrame() {
        // Clears the flag and waits up to 500 ms; it returns true only if a notify set the flag
        // during the wait, so a frame signalled before this call is not seen.
        synchronized (frameLock) {
            frameReady = false;
            try {
                frameLock.wait(500);
            } catch (Exception ignore) {
            }
        }
        return frameReady;
    }

    @Override
    protected final void drawFrame() {
        // Either path reports whether the main quad should be drawn; getDrawTexture then gives the
        // texture to draw.
        boolean draw = isFilterActive() ? renderFilter() : renderDefault();

        if (draw){
            renderer.draw(drawParams, projection, getDrawTexture(), null);
        }

        // Sub-layers are drawn after the main quad, whether or not it was drawn.
        subLayerManager.draw();
    }

    @Override
    protected final void onFrameEnd() {

    }

    @Override
    protected final boolean shouldUpdateFrame() {
        return true;
    }

    @Override
    protected final void onPrepareFrame() {
        synchronized (bitmapLock) {
            if (bitmapChanged && bitmap != null) {
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();

                // The old texture is deleted before the new upload, on the render thread.
                GLState.glDeleteTextures(1, new int[] { textureId }, 0);

                // The third argument is alphaEnabled from switchBitmap (default true), not the
                // constructor's premultiplied flag.
                textureId = TextureUtils.loadTexture(this.bitmap, -1, alphaEnabled);

                // 按照图片尺寸重新设置缩放比例;(可能会出现拉伸)
                if (switchBitmapScaleEnable) {
                    // Without this static flag the renderer keeps its old size for the new bitmap.
                    fitBitmapToLayer();
                }

                bitmapChanged = false;
            }
        }
        super.onPrepareFrame();
        // Follows the swap so the source texture and the sub-layers get the new id.
        setSourceTexture(textureId);
        // Sub-layers receive both the source texture and the texture the main layer draws.
        subLayerManager.updateTexture(textureId, getDrawTexture());

    }

    @Override
    protected final boolean isRenderable() {
        return true;
    }

    @Override
    protected final void onPause() {
        super.onPause();
        if (subLayerManager != null) {
            subLayerManager.pause();
        }
    }

    @Override
    protected final void onResumeFrame() {
        super.onResumeFrame();

        if (subLayerManager != null) {
            subLayerManager.resume();
        }
    }

    @Override
    protected final void onStop() {
        super.onStop();
        if (subLayerManager != null) {
            subLayerManager.stop();
        }
    }

    /**
     * 去除所有的子层
     */
    public void removeAllSubLayer() {
        if (subLayerManager != null) {
            subLayerManager.removeAll();
        }
    }

    /**
     * 去除某个子层
     *
     * @param subLayer subLayer
     */
    public void removeSubLayer(SubLayer subLayer) {
        // A null sub-layer is ignored.
        if (subLayer != null && subLayerManager != null) {
            subLayerManager.remove(subLayer);

        }
    }

    /**
     * 设置Bitmap的缩放比例.
     *
     * @param scaleValue 比如: 0.5z 则宽高都缩小一半
     */
    @Override
    public void setScale(float scaleValue) {
        if (renderer != null) {
            // Relative to the fitted size, not cumulative: 0.5 on a 1280x640 layer gives 640x320
            // each time it is called. Before onInit there is no renderer and nothing happens.
            float scaleWidth = this.layerWidth * scaleValue;
            float scaleHeight = layerHeight * scaleValue;
            renderer.setSize(scaleWidth, scaleHeight);
        }
    }

    /**
     * 设置Bitmap的缩放比例. <br>
     *
     * @param scaleX X轴的缩放比例
     * @param scaleY Y轴的缩放比例
     */
    @Override
    public void setScale(float scaleX, float scaleY) {
        if (renderer != null) {
            // Each axis scales on its own, so unequal values change the aspect ratio.
            float scaleWidth = this.layerWidth * scaleX;
            float scaleHeight = layerHeight * scaleY;
            renderer.setSize(scaleWidth, scaleHeight);
        }
    }

    public void switchBitmap(Bitmap bitmap) {
        synchronized (bitmapLock) {
            this.bitmap = bitmap;
            // Only queues the change; the texture is replaced at the next onPrepareFrame on the
            // render thread. This overload keeps the previous alpha flag.
            bitmapChanged = true;
        }
    }

    public void switchBitmap(Bitmap bitmap, boolean alpha) {
        synchronized (bitmapLock) {
            this.bitmap = bitmap;
            bitmapChanged = true;
            // Used as the upload flag for this switch and for later ones.
            alphaEnabled = alpha;
        }
    }
}
