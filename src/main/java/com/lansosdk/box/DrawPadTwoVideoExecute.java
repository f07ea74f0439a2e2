/*
 * Renders a TwoVideoLayer built from two input videos, plus any overlay layers, into the input
 * surface of a VideoRecorder on a worker thread, producing outputPath. startDrawPad probes the
 * first input with BoxMediaInfo, starts run and blocks on signalLock until run reports that EGL
 * and the encoder are ready or have failed. releaseDrawPad and release clear running and block for
 * the signal run sends at its end. Layer additions, removals and reordering requested from other
 * threads are only queued, and run applies them between frames, so layers are attached and
 * detached on the render thread. Frame timestamps come either from the main video's decoded pts or
 * from a frame counter and the probed frame rate.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.ArrayList;

/**
 * 把两个视频用TwoVideoLayer渲染后编码输出的DrawPad.
 */
public class DrawPadTwoVideoExecute extends DrawPad implements Runnable {
	private static final String logTag = LSLog.TAG;
  
	private final String inputPath; 
	private final String secondInputPath; 
	
	/**
	 * Guards backLayer and frontLayer, the pending reorder requests.
	 */
	private Object layerLock=new Object();
	private final String outputPath; 
	private BoxMediaInfo videoInfo;
 
	
	private final Object signalLock = new Object(); // 锁.

	private LSLogger logger=new LSLogger(logTag);
	private volatile boolean signaled=false; 
	
	private int bitrate=0; //码率.
 
	private int videoWidth; // 视频的具体宽高.
	private int videoHeight;
	
	private float frameRate=25; // 帧率. 
	
	private long startTimeUs=0;
	
	/**
	 * When true, each frame is stamped with mainPts from the main TwoVideoLayer; otherwise the
	 * frame counter is converted by frameRate.
	 */
	private boolean useMainVideoPts=false; 
	/**
	 * Stays -1 until the main layer first decodes a frame.
	 */
	private long mainPts=-1;
	/**
	 * Set when the main layer decodes a new frame and cleared once that frame is drawn, so each
	 * decode is rendered at most once.
	 */
	private boolean ptsUpdated=false;
	 
	private boolean effectVideoLoop=false;
	private TwoVideoLayer twoVideoLayer;
	  
	private DrawPadUpdateMode updateMode=DrawPadUpdateMode.ALL_VIDEO_READY;
	private int frameRateSetting=0; 
	private EglWindowSurface eglWindowSurface=null;
	private boolean startSucceeded=false;
	
	private String lastOutput=null;
	private Layer backLayer=null; 
	private Layer frontLayer=null;
	
	private Object renderLock=new Object();
	private boolean layersDirty=false;

	private Layer pendingLayer=null; 
	private VideoRecorder videoRecorder=null;
	private EglContext eglContext;
	
	/**
	 * Its lock also guards removeAllPending.
	 */
	private ArrayList pendingRemoveLayers=null;
	private boolean removeAllPending=false;
	
	private ArrayList pendingAddLayers=null;
	private volatile boolean running=false;
	 
	private long frameCounter= 0; // 已被记录到file时的帧数.
	/**
	 * Counts failed updateFrame calls; once it passes 10 the run stops.
	 */
	private int stallCount=0;
	
	/**
	 * Timestamps follow the main video by default.
	 */
	public DrawPadTwoVideoExecute(Context context,String inPath0,String inPath1,int w,int h,int bit,String outPath) {
		super(context,w,h);
		
		inputPath=inPath0;
		secondInputPath=inPath1;
		pendingRemoveLayers = new ArrayList();  
		pendingAddLayers = new ArrayList();  
		bitrate=bit;
		outputPath=outPath; 
		useMainVideoPts=true;  
	}
 
    /**
     * 根据相应的frame rate下, 知道第几帧,算出对应的时间戳
     * @param frameNum
     * @return  微秒
     */
    private long frameIndexToUs(long frameNum){
    	// Multiplying before dividing keeps precision, and the division is done in float. E.g.
    	// frame 50 at 25 fps gives 2,000,000 us, and frame 1 at 30 fps gives 33,333 us. A zero
    	// rate falls back to 25.
    	if(frameRate!=0){
    		return (long)(frameNum*1000*1000/frameRate);
		}else{
			return frameNum*1000*1000/25;
		} 
    }
	 
	 
	 
	// 阻塞,直到run线程发出信号,否则这个线程一直在wait中.
	private void waitForSignal() {		
		 // Interrupts are ignored, so the caller waits until run signals.
		 synchronized (signalLock) {				
			while (!signaled) {
				try {
					signalLock.wait();
				} catch (InterruptedException e) {
				}
			}
			// Cleared once taken, so a signal sent before the wait is not lost.
			signaled=false;  
		}	
	}
 
	// 发出信号, 唤醒等待的线程.
	private void notifySignal() {   
		synchronized (signalLock) {		 
			signaled = true;
			signalLock.notify();		 
		}	 
	}
  
	/**
	 * 添加/删除 layer
	 */
	private void applyPendingLayerChanges(){
 		// A remove-all request clears every layer and drops the queued single removals, which it
 		// already covers. Other queued removals are detached and released from the end of the
 		// queue back.
 		synchronized (pendingRemoveLayers) {		
			if(removeAllPending==true){
				clearLayers();
				pendingRemoveLayers.clear();
				removeAllPending=false;
			}
			if(pendingRemoveLayers.size()>0){
				for (int i = pendingRemoveLayers.size()-1; i>=0; i--) {
					Layer layer=(Layer)pendingRemoveLayers.get(i);
					detachLayer(layer);
					layer.onRelease(); 
					pendingRemoveLayers.remove(i);
				}
				pendingRemoveLayers.clear();   
			}
		}
	   
		// Queued layers are initialized here on the render thread and then attached in the order
		// they were queued.
		synchronized (pendingAddLayers) { 
			if(pendingAddLayers.size()>0){
				for(int i=0;i<pendingAddLayers.size();i++){  
					Layer layer=(Layer)pendingAddLayers.get(i);  
					layer.onInit(); 
					attachLayer(layer);
				} 
				pendingAddLayers.clear();
			}
		} 
  
		// Reordering runs after additions, so a layer added and brought forward in the same
		// interval is already attached; each request is consumed once.
		synchronized(layerLock){
			   if(backLayer!=null){
					 moveToBack(backLayer);
				      backLayer=null;
			   }
			   if(frontLayer!=null){
					 moveToFront(frontLayer);
				     frontLayer=null;
			   }
		}
	}
	
	
	 
	
	 private boolean isPausedOrWaiting(){
		 if(isPaused()||isWaitingFrame()){
			 return true;
		 }else{
			 return false;
		 }  
	 }
	 
	 private void renderFrame(){ 
		 if(isPaused()){
			 return ;
		 }
		 
		 // With main-video timing, a pts that logger.isNewPts does not accept is not drawn again,
		 // so no duplicate frame is encoded.
		 if(useMainVideoPts && !logger.isNewPts(mainPts)){
			 return ;
		 }

        // The counter rises before use, so the first frame with frame-index timing is stamped
        // frameIndexToUs(1), e.g. 40,000 us at 25 fps.
        frameCounter++; // 加1;
       
        long pts=0; 
         if(useMainVideoPts){
        	 pts=mainPts;
         }else{
        	 pts=frameIndexToUs(frameCounter);
         }  
         
         for (Layer layer : (ArrayList<Layer>) layerList) {  
 		    layer.setFramePts(pts);	    
         }
 	 
 	    updateCurrentPts(pts);
 	    
 	 	notifyProgress(pts);
 	 		
 		
 	    // A failed shader build reports -105 and skips the frame; nothing is swapped to the
 	    // encoder.
 	    if (!LayerShader.buildLayer(0f, 0f, 0f, 0f,2)) {
 			notifyError(-105);
 			return;
 		}
  
 	    synchronized (this) {
 	    	for (Layer layer : (ArrayList<Layer>) layerList) {   
 				layer.onPrepareFrame();  
 		    	layer.drawFrame();
 			}
 		} 
		LayerShader.destoryLayer();   
		
		// pts is in microseconds and the surface takes nanoseconds, hence the factor of 1000.
		eglWindowSurface.setPresentationTime(pts*1000);
		eglWindowSurface.swapBuffers(); 
	 }	
	 

    /**
     * 只能在pad initial之前执行
     * 
     */
	public void setUseMainVideoPts(boolean value){
		// Changing the timing source while running is refused with an error log.
		if(running==true){
			Log.e(logTag,"set use main Video pts ERROR!!!, DrawPad is using...");
			return;
		}
		useMainVideoPts=value;
	}

	
    /**
     * 设置效果视频是否循环.
     */
	public void setEffectVideoLoop(boolean value){
		effectVideoLoop=value;
	}
 

	
	@Override
	public BitmapLayer addBitmapLayer(Bitmap bitmap, LanSongFilter filter) {
		// New layers are only queued here; run initializes and attaches them between frames.
		BitmapLayer bitmapLayer=new BitmapLayer(bitmap,padWidth,padHeight,filter,updateMode);
		synchronized (pendingAddLayers) {    
			pendingAddLayers.add(bitmapLayer);  
		} 
		bitmapLayer.waitFrame(); 
		return bitmapLayer;
	} 
	
	
	@Override
	public CanvasLayer addCanvasLayer() {
		CanvasLayer bl=new CanvasLayer(padWidth,padHeight,null,updateMode);
		synchronized (pendingAddLayers) {    
			pendingAddLayers.add(bl);  
		}		
		bl.waitFrame();
		return bl;
	}

	@Override
	public DataLayer addDataLayer(int width, int height) {
		DataLayer bl=new DataLayer(width,height,padWidth,padHeight,null,updateMode);
		synchronized (pendingAddLayers) {    
			pendingAddLayers.add(bl);  
		}
		
		bl.waitFrame();
		return bl;
	}
	
	public GifLayer addGifLayer(String path){
		GifLayer bl=new GifLayer(path,padWidth,padHeight,null,updateMode);
		synchronized (pendingAddLayers) {    
			pendingAddLayers.add(bl);   
		}	
		bl.waitFrame();
		return bl;
	} 
	public GifLayer addGifLayer(int resId){
		GifLayer bl=new GifLayer(this.context,resId,padWidth,padHeight,null,updateMode);
		synchronized (pendingAddLayers) {    
			pendingAddLayers.add(bl);   
		}	
		bl.waitFrame();
		return bl;
	} 
	
	public MVLayer addMVLayer(String videofilepath,String alphafilepath){
		 MVLayer bl=new MVLayer(videofilepath, alphafilepath, true,false, padWidth, padHeight, updateMode);
			synchronized (pendingAddLayers) {    
				pendingAddLayers.add(bl);   
			}	
			bl.waitFrame();
			return bl;
	}
	
	
	public MVLayer addMVLayer(String videofilepath,String alphafilepath,boolean mvAlphaLeftRight){
 		MVLayer bl=new MVLayer(videofilepath, alphafilepath, true,mvAlphaLeftRight, padWidth, padHeight, updateMode);
			synchronized (pendingAddLayers) {    
				pendingAddLayers.add(bl);   
			}	
			bl.waitFrame();
			return bl;
	}
	 
	/**
	 * Only the latest request per direction is kept until the next applyPendingLayerChanges.
	 */
	public void bringToBack(Layer layer) {
		synchronized(layerLock){
		    backLayer=layer;  
		}
	}

	public void bringToFront(Layer layer) {
		synchronized(layerLock){
		    frontLayer=layer;  
		}
	}

	@Override
	protected final void redrawLayers(){
		for(Layer layer:(ArrayList<Layer>) layerList){ 
			layer.beginRedraw(); 
			layer.drawFrame(); 
			layer.endRedraw(); 
		} 
	}


	public TwoVideoLayer getTwoVideoLayer(){
		return twoVideoLayer;
	}
	
	public boolean isRunning() {
		return running;
	}
	
	/**
	 * 阻塞方法
	 */
	@Override
	public void release(){
		// Leaves padActive set, unlike releaseDrawPad; both block until run sends its final
		// signal.
		if(running){
			running=false;
			waitForSignal();
		}	
		running=false;
	}

	/**
	 * 阻塞方法
	 */
	@Override
	public void releaseDrawPad() {
		if(running){
			running=false;
			waitForSignal();
		}
		padActive=false; 
		running=false;
	}

	@Override
	public void removeAllLayer() {
		synchronized (pendingRemoveLayers) {  
			removeAllPending=true;
		}
	}

	@Override
	public void removeLayer(Layer layer) {
		if(layer==null){
			return;
		}
		// The layer is marked at once but released later on the render thread; a null layer is
		// ignored.
		layer.markRemoved();
		synchronized (pendingRemoveLayers) {  
			pendingRemoveLayers.add(layer);
		}
	}
	
	
	@Override
	public void run() {
		// Early returns signal so startDrawPad does not block, and startSucceeded stays false.
		if(inputPath==null||outputPath==null){
			Log.e(logTag,"mvideoPath or outputpath is null! error");
			notifySignal();
			return;
		}
	
		// A probe with no bitrate or no codec size is rejected before any encoder is created.
		if(videoInfo.vBitRate==0||videoInfo.vCodecHeight==0||videoInfo.vCodecWidth==0){
			Log.e(logTag,"mVideoInfo is error");
			notifySignal();
			return;
		}
		try{  
			videoRecorder=new VideoRecorder();
			// The recorder's frame rate is the probed rate cut to an int, and EGL renders into its
			// input surface.
			videoRecorder.prepare(padWidth, padHeight, bitrate,(int)videoInfo.vFrameRate,outputPath);
			
			eglContext=new EglContext(null,1);
			eglWindowSurface=new EglWindowSurface(eglContext, videoRecorder.getInputSurface(), false); 
			
			startSucceeded=eglWindowSurface.init();
			
			// If EGL setup fails, the context, recorder and surface are torn down before the
			// caller is released with false.
			if (!startSucceeded){
				if(eglContext!=null){
					eglContext.release();
					eglContext=null;
				}
				
				if( videoRecorder!=null){
					videoRecorder.stop();
					videoRecorder.stop();
				}
				
				eglWindowSurface.release(); 
				eglWindowSurface=null;
				notifySignal(); // 初始化失败,及时解锁并返回
				return; 
			}

			eglWindowSurface.makeCurrent();
			GLState.glClearColor(0.0f, 0.0f, 0.0f, 0.0f); 
			GLState.glClear(GLES20.GL_COLOR_BUFFER_BIT); 
		 
			
			// For 90 or 270 degree video, API 21 and above swap the codec width and height; below
			// 21 the codec size is kept and the layer is rotated itself further down.
			if( videoInfo.vRotateAngle==90||videoInfo.vRotateAngle==270 ){
				if( Build.VERSION.SDK_INT>=21){
					videoWidth=videoInfo.vCodecHeight;
					videoHeight=videoInfo.vCodecWidth;
				}else{
					videoWidth=videoInfo.vCodecWidth;
					videoHeight=videoInfo.vCodecHeight;
				}
			}else{
				videoWidth=videoInfo.vCodecWidth;
				videoHeight=videoInfo.vCodecHeight;
			}
			
			twoVideoLayer=new TwoVideoLayer(context,null,inputPath,secondInputPath, videoWidth, videoHeight, padWidth, padHeight,updateMode); 
			twoVideoLayer.setEffectVideoLoop(effectVideoLoop);
			twoVideoLayer.onInit();
			
            if( (videoInfo.vRotateAngle==90||videoInfo.vRotateAngle==270) && Build.VERSION.SDK_INT<21 ){
            	if(videoInfo.vRotateAngle==90){
            		twoVideoLayer.setRotate90();
            	}else if(videoInfo.vRotateAngle==270){
            		twoVideoLayer.setRotate270();
            	}
	        }
            	 
			attachLayer(twoVideoLayer); 
			
			// When paused or waiting for a frame, the recorder is not started yet; the loop starts
			// it on the first pass that is neither.
			if(isPausedOrWaiting()){
				 // not to do .
			}else{
				videoRecorder.start();  
			} 
			// running is set before the signal, so the caller sees a running pad when startDrawPad
			// returns.
			running=true; 
			notifySignal();// 初始化成功,及时解锁并返回
			 
			EncodeUtil.setOutputSize(padWidth,padHeight);
			EncodeUtil.prepareGL(); 
			 
			LayerShader.initLayer(); 
			// Runs until the main layer ends or running is cleared. Pending tasks and layer
			// changes are applied on every pass, also while paused.
			while(twoVideoLayer.isEnd()==false && running==true ){ 
				  if(isPausedOrWaiting()==false){ 
					   if(videoRecorder.started==false){
						   videoRecorder.start(); 
					   }
					   
					   // Every TwoVideoLayer is fed until it takes no more input before any of
					   // them is decoded.
					   for(Layer layer:(ArrayList<Layer>) layerList){ 
						   if(layer instanceof TwoVideoLayer)  {
							   TwoVideoLayer twolayer=(TwoVideoLayer)layer;
							   while(twolayer.feedDecoder()){}
						   }
					   } 
					   for(Layer layer:(ArrayList<Layer>) layerList){ 
						   if(layer instanceof TwoVideoLayer){
							   TwoVideoLayer twolayer=(TwoVideoLayer)layer;
							   long pts= twolayer.decodeFrame(); //解码一个数据包
							   if(pts>=0  ){
								   // Only the main layer's pts drives timing and rendering; other
								   // TwoVideoLayers just decode.
								   if(twolayer==twoVideoLayer){
								        mainPts=pts;
								        ptsUpdated=true;
								   }
							   }
						   }
						   
							if(layer instanceof MVLayer){
								((MVLayer)layer).advanceFrame();
							}
							
							if(layer instanceof GifLayer){
								((GifLayer)layer).advanceFrame();
							}
					   } 
					   // A frame is drawn only after the main layer has decoded a new pts;
					   // otherwise the encoder is just drained.
					   if(ptsUpdated){
						   boolean canDraw=true;
						   for(Layer layer:(ArrayList<Layer>) layerList){  
							   if(layer instanceof TwoVideoLayer){
								  TwoVideoLayer twolayer=(TwoVideoLayer)layer;  
								  if(twolayer.updateFrame()==false){ 
									  stallCount++;
									  // The run ends once updates have failed more than 10 times
									  // in total or mainPts has reached the probed duration.
									  // Clearing running also skips the final drain.
									  if(stallCount>10||mainPts>=videoInfo.vDuration){
										   canDraw=false;
										   break;
									  }
								  }
								  twolayer.releaseFrame();
							   }
 
							   if(layer instanceof CanvasLayer){  
								   CanvasLayer cl=(CanvasLayer)layer;
								   cl.drawCanvas();
							   }
						   } 
						   
						   if(canDraw==false){
							   running=false;
						       break;   
						   }else{
							   renderFrame(); 
							   videoRecorder.drainEncoder(twoVideoLayer.isEnd()); 
							   ptsUpdated=false;    
						   } 
					   }else{
						   videoRecorder.drainEncoder(twoVideoLayer.isEnd());	 
					   }
				   }			
				 runPendingTasks();  
				 applyPendingLayerChanges(); 
			} // end of while;

			LayerShader.releaseLayer();
			
			// Only a loop that ended because the main layer finished gets a final drain.
			if(running){ 
				videoRecorder.drainEncoder(false);
			}  
			 
			if( videoRecorder!=null){
				videoRecorder.stop();
				videoRecorder.stop();
			}
			 
			// Layers still queued for adding or removal, and then all attached layers, are
			// released back to front before EGL is released.
			synchronized (pendingAddLayers) {
				if(pendingAddLayers.size()>0){
					for (int i = pendingAddLayers.size()-1; i>=0; i--) {
						Layer layer=(Layer)pendingAddLayers.get(i);
						layer.onRelease();
						pendingAddLayers.remove(i);
					}
					pendingAddLayers.clear();   
				}
			}
			 
			synchronized (pendingRemoveLayers) {
				if(pendingRemoveLayers.size()>0){
					for (int i = pendingRemoveLayers.size()-1; i>=0; i--) {
						Layer layer=(Layer)pendingRemoveLayers.get(i);
						layer.onRelease();
						pendingRemoveLayers.remove(i);
					}
					pendingRemoveLayers.clear();   
				}
			}
			 
			if(layerList.size()>0){
				 for(int i=layerList.size()-1;i>=0;i--){  
					 Layer layer=(Layer)layerList.get(i);
					 layer.onRelease();
					 layerList.remove(i);
				  } 
				 layerList.clear(); 
			}
			 
			if(eglWindowSurface!=null){
				eglWindowSurface.release();
				eglWindowSurface=null;
			}
			
			if(eglContext!=null){
				eglContext.release();
				eglContext=null;
			}
			 
			// Completion is reported also when a release stopped the loop; the signal then frees
			// the thread blocked in releaseDrawPad or release.
			running=false; 
			notifyCompleted();
			notifySignal();// 结束,解锁
		}catch(Exception e){
			// Signalling first keeps startDrawPad or releaseDrawPad from blocking after an
			// exception. What was created is released after it.
			startSucceeded=false;
			running=false;
			notifySignal();// 出错,及时解锁并返回
			e.printStackTrace(); 
			notifyError(-101);
			Log.e(logTag,"DrawPad run is error!!!");
			for(int i=layerList.size()-1;i>=0;i--){
				((Layer)layerList.get(i)).onRelease();
			}
			layerList.clear();
			if( videoRecorder!=null){
				videoRecorder.stop();
			}
			if(eglWindowSurface!=null){
				eglWindowSurface.release();
				eglWindowSurface=null;
			}
			if(eglContext!=null){
				eglContext.release();
				eglContext=null;
			}
		}  
	}

     

	@Override
	public void setUpdateMode(DrawPadUpdateMode mode, int frameRate) {
		synchronized (this) {
			   updateMode=mode;
			   frameRateSetting=frameRate;
			   // frameRate itself is not changed; a differing rate only produces a warning.
			   if(this.frameRate!=frameRateSetting){
				   Log.w(logTag,"set update mode  fps is:"+frameRate+"but init frame rate is:"+this.frameRate+" setting not used");
			   }
		}
	}

	
	/**
	 * 阻塞方法;
	 */
	@Override
	public boolean startDrawPad(){
		if(running==false){
			// The first input is probed and its frame rate adopted before the thread starts. If
			// probing fails, no thread starts and the current startSucceeded is returned.
			videoInfo=new BoxMediaInfo(inputPath, false);
			if(videoInfo.prepare()){
				frameRate=videoInfo.vFrameRate;
				signaled=false;
			    new Thread(this).start();
			    waitForSignal();
			}else{
				Log.e(logTag," Draw pad video execute Error, video path maybe not support.!!!");
			}
		}
		return startSucceeded;
	}

	 public boolean startDrawPad(boolean onceFrame){
		    setOnceFrame(onceFrame);
			return startDrawPad();
	 }
	 
	/**
	 * Stopping is the same blocking release as releaseDrawPad.
	 */
	@Override
	public void stopDrawPad() {
		releaseDrawPad();
	}
}
