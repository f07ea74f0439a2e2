/*
 * Renders one bitmap through a list of filters on a worker thread and delivers each result as a
 * new Bitmap. start runs the thread and blocks until the GL context is current or setup fails. run
 * then applies the filters one at a time, draws the BitmapLayer, reads pixels back and passes them
 * to the out-frame listener; at the end it releases GL resources and calls the completed listener.
 * The readyLock and signaled handshake links the threads: run signals once after setup and once at
 * the end or on error, and stop and waitForFinish block on that signal.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

/**
 * 借用各种滤镜功能渲染到一张图片上.
 */
public class BitmapGetFilters implements Runnable{
    private static final String logTag = LSLog.TAG;
    private final Object readyLock = new Object();
    private volatile boolean signaled = false;

    private int width;
    private int height;
    private Bitmap sourceBitmap = null;
    private ArrayList filters =null;
    private float rotation = 0.0f;

   private onGetFiltersOutFrameListener outFrameListener =null;
    private onGetFiltersCompletedListener completedListener =null;
    
    /**
     * Set only on the worker thread once the GL context is current; start returns it.
     */
    private boolean started=false;
    /**
     * Cleared by stop to end the filter loop early, and by run when it finishes.
     */
    private volatile boolean running =false;

    private IntBuffer pixelBuffer;

    private FilterRenderContext filterContext;

    private PixelReader frameReader = null;


    public BitmapGetFilters(Context context, Bitmap bitmap,ArrayList filterList) {
        this.running = false;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.sourceBitmap =bitmap;
        this.filters =filterList;
    }


    /**
     * Waits with no timeout until signal() has set the flag, then clears it, so a signal sent
     * before the wait is not lost.
     */
    private void awaitSignal() {
        synchronized (readyLock) {
            // The loop tolerates spurious wakeups; interrupts are swallowed and the wait goes on.
            while (!signaled) {
                try {
                    readyLock.wait();
                } catch (final InterruptedException e) {
                }
            }
            signaled = false;
        }
    }


    private void signal() {
        synchronized (readyLock) {
            signaled = true;
            readyLock.notify();
        }
    }

    private void deliverFrame(){
        if(outFrameListener!=null){
            ByteBuffer frame = frameReader.readPixels();
            // A null read delivers nothing.
            if(frame!=null){
                Bitmap bm = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
                bm.copyPixelsFromBuffer(frame);
                outFrameListener.onOutFrame(this,bm);
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * 释放, 等同于stop.
     */
    public void release(){
        stop();
    }

    @Override
    public void run() {
        BitmapLayer bitmapLayer = null;
        try {
            // Sizes are aligned before any GL object is made, so the context, readers and output
            // bitmaps use the aligned size, not the bitmap's own.
            this.width = EncodeUtil.alignSize(this.width);
            this.height = EncodeUtil.alignSize(this.height);
            // Only exactly 90 or 270 swaps width and height.
            if (rotation == 90f || rotation == 270f) {
                int swap = this.width;
                this.width = this.height;
                this.height = swap;
            }
            filterContext = new FilterRenderContext();
            filterContext.create(this.width,this.height);

            filterContext.makeCurrent();
            started=true;
            running = true;
            // Wakes start, which stays blocked until setup is done.
            signal();
            EncodeUtil.setRenderSize(this.width, this.height);
            EncodeUtil.prepareRender();

            frameReader = new PixelReader(width,height);
            pixelBuffer = IntBuffer.allocate(width * height);

            bitmapLayer=new BitmapLayer(sourceBitmap,this.width,this.height,null,DrawPadUpdateMode.AUTO_FLUSH);
            bitmapLayer.onInit();
            bitmapLayer.setScaledValue(this.width,this.height);
            bitmapLayer.setRotate(rotation);
            
            // Stops early when stop clears running between filters.
            for(int i=0;i<filters.size() && running ;i++){
                bitmapLayer.applyFilter((LanSongFilter)filters.get(i));
                
                // A failed buildLayer ends the loop; the completed listener still runs.
                if (!LayerShader.buildLayer(0.0f, 0.0f, 0.0f, 0.0f, 4)) {
                    break;
                }
                bitmapLayer.onPrepareFrame();
                bitmapLayer.onResumeFrame();
                
                // Each filter gets one prepared, resumed and drawn frame before the read-back.
                bitmapLayer.drawFrame();
                
                LayerShader.destoryLayer();
                
                
                // CompatFlags chooses between the PixelReader path and a direct glReadPixels into
                // pixelBuffer.
                if(CompatFlags.usePixelReader()){
                    deliverFrame();
                }else{
                    if(pixelBuffer!=null && outFrameListener!=null ){
                        pixelBuffer.position(0);
                        // Reads RGBA bytes, which match ARGB_8888's in-memory order, so
                        // copyPixelsFromBuffer can take them as they are.
                        GLState.glReadPixels( 0, 0, this.width, this.height,
                                GLES20.GL_RGBA,
                                GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

                        // A new Bitmap for each filter, so the listener may keep each one.
                        Bitmap bm = Bitmap.createBitmap(this.width,this.height, Bitmap.Config.ARGB_8888);
                        pixelBuffer.position(0);
                        bm.copyPixelsFromBuffer(pixelBuffer);
                        outFrameListener.onOutFrame(this,bm);
                    }
                }
            }
            // With the PixelReader path one more frame is delivered after the loop when the reader
            // returns pixels.
            if(CompatFlags.usePixelReader()){
                deliverFrame();
            }
            running =false;
            bitmapLayer.onRelease();
            
            if (filterContext != null) {
                filterContext.release();
                filterContext = null;
            }
            Log.d(logTag, "Get Filters bitmap completed...");
            if(completedListener!=null){
                // Runs on the worker thread, before the final signal.
                completedListener.onCompleted(this);
            }
            signal();
        } catch (Exception e) {
            // The error path also signals, so a blocked start, stop or waitForFinish returns; the
            // completed listener is not called.
            running =false;
            signal();
            e.printStackTrace();
            Log.e(logTag, "BitmapGetFilters run is error!!!");
            if (bitmapLayer != null) {
                bitmapLayer.onRelease();
            }
            if (filterContext != null) {
                filterContext.release();
                filterContext = null;
            }
        }
    }

    /**
     * 设置输出帧的监听
     * 
     * @param listener onGetFiltersOutFrameListener
     */
    public void setDrawpadOutFrameListener(onGetFiltersOutFrameListener listener){
        this.outFrameListener = listener;
    }

    /**
     * 设置全部滤镜处理完成后的监听.
     * 
     * @param listener onGetFiltersCompletedListener
     */
    public void setGetFiltersCompletedListener(onGetFiltersCompletedListener listener){
        this.completedListener = listener;
    }

    public void setRorate(float rorate) {
        // Read only when run starts, so it must be set before start.
        this.rotation = rorate;
    }

    /**
     * 设置渲染到bitmap的分辨率,必须大于0.在start调用之前.如果不设置,则使用图片的分辨率
     * 
     * @param width 宽度
     * @param height 高度
     */
    public void setScaleWH( int width, int height){
        // Ignored while running; run later aligns these values.
        if (width > 0 && height > 0 && !running) {
            this.width = width;
            this.height = height;
        }
    }


    /**
     * 让滤镜开始工作. 启动一个线程.
     * @return true表示启动成功
     */
    public boolean start() {
        // Without an out-frame listener nothing starts, and the result is false unless an earlier
        // run set started.
        if(!running  && outFrameListener !=null){
            Thread rsThread = new Thread(this);
            signaled = false;
            rsThread.start();
            awaitSignal();
        }
        return started;
    }

    /**
     * 停止滤镜处理
     */
    public void stop(){
        if (running) {
            running =false;
            // Waits for run's final signal, sent after the loop sees running cleared.
            awaitSignal();
        }
        running =false;
    }

    /**
     * 等待滤镜全部执行完成
     */
    public void waitForFinish(){
        if(running ){
            // Waits for the end signal; stop then finds running false and returns at once.
            awaitSignal();
        }
        stop();
    }
}
