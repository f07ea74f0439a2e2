/*
 * Renders a vector animation as a layer by pulling one bitmap per frame from an AeDecoder built
 * from the given LSOAeDrawable and drawing it as a texture. The constructor creates and prepares
 * the decoder. onInit builds the ProjectionRenderer, a pad-sized orthographic projection and the
 * drawn size. drawFrame then reads, uploads and draws each frame, gated by the start offset and
 * the last-frame setting, and onRelease frees the decoder.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.lansosdk.LanSongAe.LSOAeDrawable;

import java.util.List;

/**
 * AEJsonLayer(json矢量层)
 * <p>
 * 支持AE导出的json格式矢量动画.
 * <p>
 * 其的主要两个类: LSOAeDrawable 和 AEJsonLayer <br>
 */
public class AEJsonLayer extends Layer {
    private static final String logTag = LSLog.TAG;
    private final TextureQuad transform = new TextureQuad(QuadConstants.DEFAULT_QUAD);
    private final Object frameLock = new Object();
    private float[] mvpMatrix = new float[16];
    /**
     * GL texture id, -1 until the first decoded bitmap is uploaded; later uploads pass it back in
     * so the same texture is reused.
     */
    private int bitmapTexture = -1;
    protected int aeWidth, aeHeight;

    private AeDecoder aeDecoder;

    private boolean projectionSet = false;
    private volatile boolean frameAvailable = false;

    private boolean sizeInitialized = false; // 图片宽高初始化完成

    private boolean started = true;
    private Object pendingLock = new Object();

    private int unusedCounter = 0;

    /**
     * Start time in microseconds; -1 means draw from the beginning.
     */
    private long offsetTimeUs = -1;
    /**
     * When false, drawing stops once the decoder reports its last frame; when true, the last
     * uploaded texture keeps being drawn.
     */
    private boolean onLastFrame = true;
    /**
     * 构造函数 <br>
     *
     * @param drawable         已经解析过的json
     * @param width            画布的宽度
     * @param height           画布的高度
     */
    public AEJsonLayer(LSOAeDrawable drawable, int width, int height) {

        super(width, height, null, DrawPadUpdateMode.AUTO_FLUSH);
        aeDecoder = new AeDecoder(drawable, width, height);
        aeDecoder.prepare();
        aeWidth = width;
        aeHeight = height;
        projectionSet = false;
    }


    @Override
    protected final int onInit() {
        super.onInit();
        renderer = new ProjectionRenderer(transform);

        // Sizing runs once per layer, guarded by sizeInitialized, and only after the pad size is
        // known.
        if (padWidth > 0 && padHeight > 0 && !sizeInitialized) {
            Matrix.orthoM(mvpMatrix, 0, 0, padWidth, 0, padHeight, -1, 1);

            renderer.setPosition(padWidth / 2.0f, padHeight / 2);
            float w = aeWidth;
            float h = aeHeight;
            int tw = padWidth;
            int th = padHeight;
            // The AE canvas is shrunk only when its area exceeds the pad's; the longer side takes
            // the pad's size and the other keeps the aspect ratio. Example: AE 1920x1080 on a
            // 1280x720 pad gives w = 1280 and h = 1080 * 1280 / 1920 = 720.
            if (aeWidth * aeHeight > tw * th) {
                if (w > h) {
                    w = tw;
                    h = h * w / aeWidth;
                } else {
                    h = th;
                    w = h * aeWidth / aeHeight;
                }
            }
            if (renderer != null) {
                renderer.setSize(w, h);
            }

            layerWidth = (int) w;
            layerHeight = (int) h;
            updateMatrix();
            sizeInitialized =true;
        }

        // Runs even when sizing was skipped, so the matrix reflects any size set earlier.
        updateMatrix();


        return 0;
    }

    @Override
    protected final void onRelease() {
        super.onRelease();
        if (aeDecoder != null) {
            aeDecoder.release();
            aeDecoder = null;
        }
    }

    @Override
    protected final boolean waitFrame() {
        // Clears the flag, then waits up to 500 ms; the result is whatever the flag holds after
        // the wait, so a timeout with no notify returns false.
        synchronized (frameLock) {
            frameAvailable = false;
            try {
                frameLock.wait(500);
            } catch (Exception ignore) {
            }
        }
        return frameAvailable;
    }

    @Override
    protected final void drawFrame() {

        // Before the offset time nothing is drawn, not even an earlier frame.
        if (offsetTimeUs>=0 && currentTimeUs < offsetTimeUs){
            return;
        }
        if(onLastFrame==false && aeDecoder.lastFrameReached == true){
            return ;
        }
        // When the decoder yields no bitmap, the previous texture is drawn again.
        Bitmap bitmap = aeDecoder.readFrame();
        if(bitmap != null){
            bitmapTexture = TextureUtils.loadTexture(bitmap, bitmapTexture, false);
        }

        // Nothing is drawn until a first bitmap has been uploaded.
        if(bitmapTexture != -1){
            renderer.draw(drawParams, mvpMatrix, bitmapTexture, null);
        }
    }

    @Override
    protected final void onFrameEnd() {

    }

    @Override
    protected final boolean shouldUpdateFrame() {
        return true;
    }

    protected final boolean isLastFrameReached(){
        if(aeDecoder != null){
            return aeDecoder.lastFrameReached;
        }else{
            return false;
        }
    }

    //根据AE中的图层,获取指定帧位置的每层信息.
    public List getAeLayerFrameInfo(int framePos){
        if(aeDecoder != null){
            // Returns null once the decoder has been released.
            return aeDecoder.getLayerFrameInfo(framePos);
        }
        return null;
    }

    public LSOAeDrawable getDrawable(){
        // Call only before onRelease, which sets the decoder to null.
        return aeDecoder.drawable;
    }

    @Override
    protected final void onPrepareFrame() {
        super.onPrepareFrame();
    }

    @Override
    protected final boolean isRenderable() {
        return true;
    }

    @Override
    protected final void onPause() {
        super.onPause();
    }

    @Override
    protected final void onResumeFrame() {
        super.onResumeFrame();
    }

    @Override
    protected final void onStop() {
        super.onStop();
    }


    /**
     * 设置在什么时间点的时候显示出来(单位:us)
     * 默认为-1,立即显示.
     *
     * @param offsetTime
     */
    public void setOffsetTimeUs(long offsetTime) {
        // Negative values are ignored, so once set the offset cannot go back to -1.
        if (offsetTime >= 0) {
            this.offsetTimeUs = offsetTime;
        }
    }

    /**
     * 默认为true, 到最后一帧后会继续渲染最后一帧. 设置为false后, 到最后一帧后停止渲染.
     * @param isFlag
     */
    public void setOnLastFrame(boolean isFlag){
        onLastFrame = isFlag;
    }
}
