/*
 * Renders a live preview of a layer stack onto an Android Surface on a dedicated thread. Callers
 * build the stack first and set the surface. The stack can hold a main video from the path
 * constructor, plus AE JSON, MV and bitmap layers. Then startDrawPad starts the thread and blocks
 * until setup succeeds or fails. run derives pad size, frame rate and bit rate from the layers,
 * prepares a MediaPlayer for audio, and enters runRenderLoop. That loop updates, paces, draws and
 * swaps frames until the driving layer ends or running is cleared. releaseDrawPad and
 * cancelDrawPad clear running and wait on the same signal for the loop to tear down.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lansosdk.LanSongAe.LSOAeDrawable;

import java.io.IOException;
import java.util.ArrayList;

public class DrawPadAePreviewRunnable extends DrawPad implements Runnable
{
    private static final String logTag = LSLog.TAG;

    private Context context;

    /**
     * signalLock and signaled form the handshake between the caller thread and the render thread:
     * callers clear signaled, and notifySignal sets it and wakes the waiter.
     */
    private final Object signalLock = new Object();
    private volatile boolean signaled = false;

    /**
     * Set by the render thread once the surface and layers are set up, and read by startDrawPad as
     * its result.
     */
    private boolean ready = false;

    /**
     * Cleared from other threads to stop the render loop; volatile so the loop sees the change on
     * its next check.
     */
    private volatile boolean running = false;
    private volatile boolean cancelled = false;


    private int width = 0;
    private int height = 0;
    private int bitRate = 0;
    /**
     * Advances only on frames where no layer supplied a timestamp, and is used to synthesize one.
     */
    private long frameCount = 0;

    /**
     * Zero means not yet chosen; run picks it from the layers and falls back to 15.
     */
    private int frameRate = 0;
    private long pendingTimestamp = 0;
    private long frameIntervalMs = 40; // 25 fps

    private EglWindowSurface eglWindowSurface;

    private Surface surface = null;

    private EglContext eglContext;

    /**
     * Layers are updated and drawn in insertion order, so the main video added by the path
     * constructor is drawn first.
     */
    private ArrayList layers;

    private String videoPath;

    private MainVideoLayer mainVideoLayer;

    private MediaPlayer audioPlayer=null;
    /**
     * Holds the first source found with audio, checked in this order: the main video, then the MV
     * pad file, then the MV mask file.
     */
    private String audioPath=null;

    public DrawPadAePreviewRunnable(Context context)
    {
        super(context);
        this.context=context;

        layers = new ArrayList();
    }

    public DrawPadAePreviewRunnable(Context ctx,String path) throws IOException
    {
        super(ctx);
        this.context=ctx;

        layers = new ArrayList();

        // Probes the file and sizes the pad to the video; if the probe fails an IOException is
        // thrown and no layer is added.
        MediaFileInfo  mfi=new MediaFileInfo(path);
        if(mfi.prepare()){
            videoPath=path;

            width=mfi.mediaInfo.getWidth();
            height=mfi.mediaInfo.getHeight();

            mainVideoLayer = new MainVideoLayer(mfi,width,height,null, DrawPadUpdateMode.AUTO_FLUSH);
            layers.add(mainVideoLayer);

            if(mfi.mediaInfo.isHaveAudio()){
                audioPath=videoPath;
            }
        }else{
            throw new IOException("您输入的文件异常,请用MediaInfo.checkFile检查下是否有效");
        }
    }

    /**
     * 添加ae的json动画层.
     */
    public AEJsonLayer addAeLayer(LSOAeDrawable data){
        // Returns null when the pad is running or the drawable has no composition; the new layer
        // takes the composition's width and height.
        if(!running&&data!=null&&data.getComposition()!=null)
        {
           AEJsonLayer aeLayer = new AEJsonLayer(data,data.getComposition().getWidth(),data.getComposition().getHeight());
           
           // Lets getDuration, the frame-rate choice and timestamp fallback consider AE layers
           // when no main video or MV layer decides them.
           isAeLayerExist=true;
           layers.add(aeLayer);
           return aeLayer;
       }
       return null;
    }
    /**
     * 添加一个mv图层
     * @param padPath
     * @param maskPath
     */
    public MVLayer addMVLayer(String padPath,String maskPath)
    {
        BoxMediaInfo bmi_pad=new BoxMediaInfo(padPath, false);
        BoxMediaInfo bmi_mask=new BoxMediaInfo(maskPath, false);
        // Both files are probed before the running check, and the layer is rejected if either
        // probe fails.
        if(bmi_pad.prepare() && bmi_mask.prepare() && (!running))
        {
            MVLayer mvLayer = new MVLayer(bmi_pad,bmi_mask);
            
            layers.add(mvLayer);
            isMvLayerExsit=true;
            
            // Audio is taken from this layer only if no earlier source supplied it.
            if(audioPath==null){
                if(bmi_pad.isHaveAudio()){
                    audioPath=padPath;
                }else if(bmi_mask.isHaveAudio()){
                    audioPath=maskPath;
                }
            }
            return mvLayer;
       }else
       {
           LSLog.w("drawPadAePreview  add mvLayer  error");
       }
      return null;
    }
   
    /**
     * 增加图片层
     */
    public BitmapLayer addBitmapLayer(Bitmap bmp)
    {
        // Rejects null or zero-sized bitmaps; unlike the AE and MV adders, there is no running
        // check here.
        if(bmp!=null&&bmp.getWidth()>0 &&bmp.getHeight()>0)
        {
            BitmapLayer bmpLayer = new BitmapLayer(bmp);
           layers.add(bmpLayer);
           return bmpLayer;
        }
       return null;
    }


    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void updateDrawPadSize(int width,int height)
    {
        // Only stores the size; nonzero values make run skip deriving the size from the layers.
        this.width = width;
        this.height = height;
    }


    @Override
    public boolean startDrawPad()
    {
        if (!running)
        {
            signaled = false;
            (new Thread(this)).start(); 
            // Blocks until the render thread calls notifySignal, either after EGL and the
            // layers are set up or after setup fails, so the returned ready flag reflects that
            // outcome.
            waitForSignal();			
        }
        return ready;
    }

    private boolean isMvLayerExsit=false;
    private boolean isAeLayerExist=false;
    private long cachedDuration = -1L;
    private long mvDuration = -1L;
    private long aeDuration = -1L;
    
    /**
     * 获取Duration,单位us.
     */
    public long getDuration()
    {
        // Picks the first source present: the main video, then the first MV layer, then the first
        // AE layer. The value is cached after the first call. For example, a 2.5 s video gives
        // 2,500,000 us, and a 4000 ms AE drawable gives 4,000,000 us.
        if(cachedDuration==-1)
        {
            if(mainVideoLayer!=null)
            {
                cachedDuration=(long)(mainVideoLayer.videoSource.mediaInfo.vDuration* 1e6f);
            }else if(isMvLayerExsit)
            {
                if(mvDuration==-1)
                {
                    for(Layer layer: (ArrayList<Layer>) layers){
                        if (layer instanceof MVLayer) {
                           mvDuration=( ((MVLayer) layer).getDurationUs());
                           break;
                        }
                    }
                }
                cachedDuration=mvDuration;
            }else if(isAeLayerExist)
            {
                if(aeDuration==-1)
                {
                    for(Layer layer: (ArrayList<Layer>) layers){
                        if (layer instanceof AEJsonLayer) {
                            aeDuration=((AEJsonLayer) layer).getDrawable().getDuration() * 1000L;
                            break;
                        }
                    }
                }
                cachedDuration=aeDuration;
            }else{
                //数据没获取到.
                cachedDuration=1000*1;
            }
        }
        // Any result under 1000 us, including -1 from an unmatched search, is raised to 1000 and
        // cached.
        if(cachedDuration<1000)
            cachedDuration=1000;
        return cachedDuration;
    }  
    
    private void runRenderLoop()
    {
        // run has already rejected a null or invalid surface. If the window surface setup fails,
        // the context is released and the waiting caller is woken with ready false.
        eglContext = new EglContext(null, 1);
        if (surface != null)
        {
            eglWindowSurface = new EglWindowSurface(eglContext, surface, false);
            ready = eglWindowSurface.setup();
            
            if (!ready)
            {
                if (eglContext != null) {
                    eglContext.release();
                    eglContext = null;
                }
                notifySignal();
                return;
            }
        }
        eglWindowSurface.makeCurrent();

        // The render size must be set before prepareRender and before the layers are prepared
        // against the current context.
        EncodeUtil.setRenderSize(width, height);
        EncodeUtil.prepareRender();

        LayerShader.initLayer();

        // Layers are prepared on this thread because the GL context is current only here.
        for (Layer layer : (ArrayList<Layer>) layers) {
            layer.prepareLayer();
            layer.setScaledValue(scaleValueX, scaleValueY);
        }
       
        if(audioPlayer!=null){
            audioPlayer.start();
        }

        // running is set before the signal, so a caller returning true from startDrawPad also sees
        // isRunning true.
        running = true;
        ready = true;
        notifySignal();

        frameCounter = 0;

        // 上一帧绘制所用的时间,从等待时间中减去
        long frameIntervalMsLessTime = 0;
        
        while (!isFinished()&&running)
        {
            long loopStartMs=System.currentTimeMillis();
            long framePtsUs = -1;
            
            if (!isFinished())
            {
                // If several MV layers exist, the last one in the list supplies the timestamp,
                // because the loop does not break.
                for (Layer layer : (ArrayList<Layer>) layers) {
                    if (layer instanceof MVLayer) {
                        framePtsUs = ((MVLayer) layer).getCurrentPtsUs();
                    }
                    layer.updateFrame();
                }
                
                if (!isFinished())
                {
                    // The main video's timestamp overrides any MV value. AE is consulted only when
                    // nothing else gave one: progress times duration. For example, 0.5 × 4000 ms ×
                    // 1000 gives 2,000,000 us.
                    if(mainVideoLayer!=null){
                        framePtsUs = mainVideoLayer.videoSource.getCurrentPtsUs();
                    }else if(framePtsUs==-1&&isAeLayerExist)
                    {
                        AEJsonLayer aeJsonLayer=null;
                        for(Layer layer: (ArrayList<Layer>) layers){
                            if (layer instanceof AEJsonLayer) {
                                aeJsonLayer=((AEJsonLayer) layer);
                                break;
                            }
                        } 
                        if(aeJsonLayer!=null){
                            framePtsUs=(long)(aeJsonLayer.getDrawable().getProgress()*
                                    aeJsonLayer.getDrawable().getDuration()* 1000.0f);
                        }
                    }
                                           
                    // Synthesizes a timestamp from the frame count. For example, frame 10 at 25
                    // fps gives 400,000 us. run always leaves frameRate positive, so the 25 fps
                    // branch is not reached from there.
                    if(framePtsUs==-1){
                        if(frameRate<=0){
                            framePtsUs=frameCount*1000000/25;
                        }else{
                            framePtsUs=frameCount*1000000/frameRate;
                        }
                        frameCount++;
                    }
                }
            }

            // 得到要wait的时间
            long remainingWaitMs = frameIntervalMs - (System.currentTimeMillis() - loopStartMs) - frameIntervalMsLessTime;
            // The wait is the frame interval minus this iteration's update time, minus the
            // previous frame's draw-and-swap time. It is clamped at zero and then shortened by a 2
            // ms margin. For example, 40 − 5 − 10 = 25 gives a sleep of 23 ms.
            if (remainingWaitMs < 0) {
                remainingWaitMs = 0;
            }
            if (remainingWaitMs < 2) {
                remainingWaitMs = 0;
            } else {
                remainingWaitMs -= 2;
            }

            //等待.
            EncodeUtil.sleepMs((int) remainingWaitMs); 
          
            long drawStartMs = System.currentTimeMillis();

            // When buildLayer fails, -105 is posted and drawing and progress are skipped, but the
            // buffer is still swapped below.
            if (LayerShader.buildLayer(0, 0, 0, 0, 3) == false)
            {
                postError(-105);
            }
            else
            {
                for (Layer layer : (ArrayList<Layer>) layers) {
                    layer.drawLayer();
                }
                LayerShader.destoryLayer();

            	postProgress(framePtsUs);
            }

            (eglWindowSurface).setPresentationTime((framePtsUs ) * 1000);

            (eglWindowSurface).swapBuffers();

            // Measures the time spent drawing and swapping, which the next iteration subtracts
            // from its wait.
            frameIntervalMsLessTime = System.currentTimeMillis() - drawStartMs;
            
            // Incremented under countLock so getCurrentFrame on another thread reads a consistent
            // count.
            synchronized (countLock) 
            {
            	frameCounter++;
            }
        }

        // Teardown order is: layers, the window surface, the superclass, the EGL context, then
        // postExit. postCompleted is skipped after a cancel, and the final signal wakes a waiting
        // releaseDrawPad or cancelDrawPad.
        for (Layer layer : (ArrayList<Layer>) layers) {
            layer.releaseLayer();
        }

        // After the loop ends, getMainVideoLayer returns null and isFinished falls back to the AE
        // or MV layers.
        mainVideoLayer = null;

        running = false;
        if (eglWindowSurface != null) {
            eglWindowSurface.release();
            eglWindowSurface = null;
        }
        super.release();

        if (eglContext != null) {
            eglContext.release();
            eglContext = null;
        }
       
        postExit();

        if(!cancelled){
            postCompleted();
        }
        notifySignal();
    }
    
    private int frameCounter = 0;
    private final Object countLock=new Object();

    public int getCurrentFrame()
    {
        // Counts frames swapped since the current loop started; the loop resets it to zero.
        synchronized (countLock)
        {
            return frameCounter;
        }
    }
   
    /**
     * 依次检查主视频图层、首个AE图层、首个MV图层是否结束.
     * 
     * @return
     */
    private boolean isFinished()
    {
        // A stack of bitmap layers alone never finishes, so its loop runs until running is
        // cleared.
        if(mainVideoLayer!=null){
            return mainVideoLayer.isVideoEnd();
        }
        
        for(Layer layer: (ArrayList<Layer>) layers)
        {
            if(layer instanceof AEJsonLayer){
                return ((AEJsonLayer)layer).isLastFrameReached();
            }
        }

        for(Layer layer: (ArrayList<Layer>) layers)
        {
            if (layer instanceof MVLayer)
            {
                return ((MVLayer)layer).isMvEnd();
            }
        }
        return false;
    }

    @Override
    public void releaseDrawPad()
    {
        // signaled is cleared before running, so the render thread's exit signal cannot be lost.
        // When the pad is not running, there is nothing to wait for.
        signaled = false;
        if (running)
        {
            running = false;

            waitForSignal();
        }
        // Audio is stopped only after the render thread has exited, or immediately when the loop
        // was never running.
        if(audioPlayer!=null){
           audioPlayer.stop();
           audioPlayer.release();
           audioPlayer=null;
        }
        running = false;
    }
  
    public void cancelDrawPad()
    {
        signaled = false;
        if (running)
        {
            // Marks the run so postCompleted is skipped; set before running is cleared, so the
            // loop never ends without seeing it.
            cancelled=true;
            running = false;

            waitForSignal();
        }
        if(audioPlayer!=null){
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer=null;
         }
        running = false;
    }

    @Override
    public void stopDrawPad()
    {
        // Same as releaseDrawPad, so unlike cancelDrawPad the completion callback is still posted.
        releaseDrawPad();
    }

    /**
     * Waits until notifySignal sets the flag, which callers clear before starting the thread
     * or clearing running, so an early signal is not lost; the while loop covers spurious
     * wakeups, and an interrupt does not end the wait.
     */
    private void waitForSignal()
    {
        synchronized (signalLock)
        {
            while (signaled == false)
            {
                try
                {
                    signalLock.wait();
                }
                catch (InterruptedException ie)
                { /* shouldn't happen */
                }
            }
        }
    }

    private void notifySignal()
    {
        // notify wakes a single waiter; the flag stays set, so a waiter that arrives later returns
        // at once.
        synchronized (signalLock)
        {
            signaled = true;
            signalLock.notify();
        }
    }


    @Override
    public void finalize()
    {
        release();
    }

    @Override
    public void run()
    {
        // With no layers, or with an absent or invalid surface, the caller is woken with ready
        // false and no GL state is created.
        if (layers.size() == 0)
        {
            ready = false;
            notifySignal();
            return;
        }

        if (surface == null || (!surface.isValid()))
        {
            ready = false;
            notifySignal();
            return;
        }

        // Runs only when width or height is zero. Every MV or AE layer overwrites the size, so the
        // last such layer in the list wins.
        if(width==0||height==0){
            for (Layer layer : (ArrayList<Layer>) layers) 
            {
                if (layer instanceof MVLayer) {
                    MVLayer mvLayer = (MVLayer) layer;
                    this.width = mvLayer.mvWidth;
                    this.height = mvLayer.mvHeight;
                }
                if (layer instanceof AEJsonLayer) 
                {
                    AEJsonLayer aeLayer = (AEJsonLayer) layer;
                    this.width = aeLayer.aeWidth;
                    this.height= aeLayer.aeHeight;
                }
            }
        }
        // Every layer gets the final pad size before preparation, including a main video sized by
        // the constructor.
        super.updateDrawPadSize(width, height);
        
        for(Layer layer: (ArrayList<Layer>) layers)
        {
            layer.setPadSize(width, height);
        }
        
        // The main video's frame rate is truncated, while MV and AE rates are rounded with +0.5.
        // For example, 29.97 fps becomes 29 for a video but 30 for an MV layer.
        if (mainVideoLayer != null)
        {
            if(bitRate==0){
               bitRate=(int)(mainVideoLayer.videoSource.mediaInfo.vBitRate*1.5f);
            }

            if(frameRate==0)
            {
                frameRate=(int) mainVideoLayer.videoSource.mediaInfo.vFrameRate;
            }
        }
        else if(isMvLayerExsit)
        {
            for(Layer layer: (ArrayList<Layer>) layers){
                if (layer instanceof MVLayer) {
                    frameRate=(int)(((MVLayer) layer).mediaInfo.vFrameRate+0.5f);
                    break;
                }
            }
        }else if(isAeLayerExist)
        {
            for(Layer layer: (ArrayList<Layer>) layers){
                if (layer instanceof AEJsonLayer) {
                   frameRate=(int)(((AEJsonLayer)layer).getDrawable().getComposition().getFrameRate()+0.5f);
                    break;
                }
            } 
        }
            
        if(frameRate==0){
            Log.w(logTag, "enc frame rate is 0; setting to 15");
            frameRate=15;
        }
        // Integer division sets the pacing target. For example, 30 fps gives 33 ms and 60 fps
        // gives 16 ms.
        frameIntervalMs = 1000 / frameRate; 
        
        if(bitRate<=0)
        {
            if (mainVideoLayer != null){
                bitRate = (int) (mainVideoLayer.videoSource.mediaInfo.vBitRate * 1.5f);
            }
        }
        // The bit rate is checked against the pixel count, so for example a 1280×720 pad passes
        // 921,600.
        bitRate = EncodeUtil.checkBitRate(width * height, bitRate);
        
        try
        {
            // If the audio file fails to prepare, the exception skips the render loop and is
            // reported as -101 below.
            if(audioPath!=null)
            {
                audioPlayer=new MediaPlayer();
                audioPlayer.setDataSource(audioPath);
                audioPlayer.prepare();
            }
            // Cleared on each run so that only a cancel during this run suppresses postCompleted.
            cancelled=false;
            
            runRenderLoop();
        }
        catch (Exception re)
        {
            // Reports -101, releases the GL objects created before the failure and signals.
            Log.e(logTag, "DrawPad run is error!!!");
            postError(-101);
            LayerShader.releaseLayer();

            if (eglWindowSurface != null)
            {
                eglWindowSurface.release();
                eglWindowSurface = null;
            }

            if (eglContext != null)
            {
                eglContext.release();
                eglContext = null;
            }
            running = false;
           ThrowableExtension.printStackTrace(re);
            // Wakes a startDrawPad caller, which then returns false, or a releaseDrawPad or
            // cancelDrawPad caller waiting for the loop to exit.
            ready = false;
            notifySignal();
        }
    }

    
	public boolean isRunning() {
		return running;
	}
	
    /**
     * 返回内部的主视频图层.
     */
    public MainVideoLayer getMainVideoLayer() {
        return mainVideoLayer;
    }
}
