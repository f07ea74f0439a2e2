/*
 * Encodes a list of LSOVideoBody clips one after another into a single video on a worker thread.
 * Unless audio is ignored, it also builds a matching audio track in an AudioPad and muxes the two
 * into outputPath. startDrawPad starts run and blocks on signalLock until run reports that the
 * encoder is set up or has failed; cancelDrawPad and release clear running and block until run
 * signals at its end. Each clip gets a fresh VideoLayer whose decoded timestamps are shifted by
 * timeOffsetUs, so the clips follow each other on one timeline. Optional background and foreground
 * bitmap layers must be added before starting and are drawn under and over every video frame.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 把多个视频依次拼接编码成一个视频, 音频单独合成后再与视频合并.
 */
public class DrawPadConcatVideoRunnable extends DrawPad implements Runnable{
    private static final String logTag = LSLog.TAG;
	
	private final Object signalLock = new Object();
	private Thread runThread;
	private LSLogger logger=new LSLogger(logTag);
	
	private AudioPad audioPad;
	private VideoLayer videoLayer;
	private BitmapLayer bitmapLayer;
	private BitmapLayer backgroundBitmapLayer;
	private String tempVideoPath=null;
	private String audioFilePath;
	
	/**
	 * Set by notifySignal under signalLock and cleared by each blocking caller before it starts
	 * waiting.
	 */
	private volatile boolean signaled=false; //是否已发出信号
	private int encoderBitrate=0;
	private boolean startSucceeded=false;
	private boolean ignoreAudio=false;
	/**
	 * Cleared by other threads to stop run; both decode loops check it on every pass.
	 */
	private volatile boolean running=false;
	private volatile boolean cancelled=false; 
	/**
	 * True while a decoded pts is held for a frame not yet rendered; decodeFrame is called again
	 * only after that frame has been encoded.
	 */
	private boolean firstPtsCaptured=false; 

	private DrawPadUpdateMode updateMode=DrawPadUpdateMode.ALL_VIDEO_READY; 
	private List videoList=new ArrayList();
	/**
	 * Added to each clip's decoded pts so that later clips continue after earlier ones.
	 */
	private long timeOffsetUs=0;
	private int frameRate=0;
	/**
	 * Frames handed to the encoder, minus those whose encodeFrame returned -1; frameCount instead
	 * counts frames drained from it.
	 */
	private int encodedFrameCount=0;
	private int frameCount=0;
	private final String outputPath;
    private FrameEncoder mediaEncoder;   
    /**
     * Sum of clip durations in microseconds, e.g. clips of 3.5 s and 2 s give 5,500,000.
     */
    private long totalDurationUs=0; 
    
	public DrawPadConcatVideoRunnable(Context context,int padWidth,int padHeight,String outputPath) {
	    super(context,padWidth,padHeight);
		this.outputPath=outputPath;		
		alignPadSize=false;
	}
	 
	/**
	 * The pad takes the width and height of the first clip, so all clips are drawn into that size;
	 * a null or empty list leaves the pad at 0x0 with an empty clip list.
	 */
	public DrawPadConcatVideoRunnable(Context context,List list,String outputPath) { 
		super(context,0,0);
		this.outputPath=outputPath;
		if(list!=null&&list.size()>0){
			padWidth=((LSOVideoBody)list.get(0)).width;
			padHeight=((LSOVideoBody)list.get(0)).height;
			alignPadSize=false;  
			videoList=list;
		}
		if(list!=null){
			for(Object item:list){	
			       totalDurationUs+=(long)(((LSOVideoBody)item).getDurationS()*1000000);				
			}
		}
	}

	// 阻塞  
	private void waitForSignal() {		
		 // Callers reset the flag before starting the run thread or clearing running, so a signal
		 // sent before this call is not lost. Interrupts are ignored, so the caller blocks until
		 // the run thread calls notifySignal.
		 synchronized (signalLock) {				
			while (!signaled) {
				try {
					signalLock.wait();
				} catch (InterruptedException e) {
				}
			}
		}	
	}
 
	//非阻塞
	private void notifySignal() {   
		// The flag is set under the lock, so a waiter that checks it after this call returns at
		// once.
		synchronized (signalLock) {		 
			signaled = true;
			signalLock.notify();		 
		}	 
	}
 
	/**
	 * 取出编码后的数据
	 */
	private void drainEncoder(){
		// A return of -2 is treated as an encoder failure. It reports -104 and ends the loops as a
		// cancel does, so no mux or completion follows; any non-negative pts counts one drained
		// frame.
		long pts=mediaEncoder.drain(false); 
		if(pts==-2){
			notifyError(-104);
			cancelled=true;
			running=false;
		}else if(pts>=0){
			frameCount++;
		}
	}
	
	/**
	 * 把各个layer绘制到编码器上
	 */
	private void drawLayersToEncoder(){
		// If the shader frame cannot be built, -105 is reported and nothing is drawn to the
		// encoder surface for this frame.
		if (!LayerShader.buildLayer(0f, 0f, 0f, 0f,2)) {
			notifyError(-105);
			return;
		}
		// Draw order sets the stacking: background first, then the current clip, then the
		// foreground bitmap.
		synchronized (this) { 
			if(backgroundBitmapLayer!=null){
				backgroundBitmapLayer.onPrepareFrame();
				backgroundBitmapLayer.drawFrame();	
			} 
			if(mediaEncoder!=null){  
				videoLayer.onPrepareFrame();
				videoLayer.drawFrame();
			}
			if(bitmapLayer!=null){
				bitmapLayer.onPrepareFrame();
				bitmapLayer.drawFrame();
			} 
		}
		LayerShader.destoryLayer();  
	}
	
	/**
	 * 阻塞方法 
	 */
	public void cancelDrawPad(){
		// Setting cancelled makes run skip the audio mux and notifyCompleted; it is set before
		// running is cleared, so the loop never ends without seeing it. The call blocks until run
		// signals at its end.
		signaled=false;
		if(running){ 
			cancelled=true;
			running=false;
			waitForSignal();
		}
		padActive=false; 
		running=false;
	}
 
 
	public long getTotalDurationUs(){
		return totalDurationUs;
	}
	
	public boolean isRunning() {
		return running;
	}
	@Override
	protected final void redrawLayers(){ }


	/**
	 * 阻塞方法
	 */
	@Override
	public void release(){
		// Unlike cancelDrawPad, cancelled stays false and padActive is untouched, so run still
		// muxes audio for what was encoded and reports completion.
		signaled=false;
		if(running){
			running=false;
			waitForSignal();
		}	
		running=false;
	}
	
	@Override
	public void releaseDrawPad() {
		
	}

	@Override
	public void stopDrawPad() {
		
	}
 
	@Override
	public void removeAllLayer() {
		
	}

 
	@Override
	public void removeLayer(Layer bl) {
		
	}

 
	@Override
	public void setUpdateMode(DrawPadUpdateMode updateMode, int frameRate) {
		synchronized (this) {
	  
		}
	}

	@Override
	 public void run() {  

		 // An empty clip list ends at once; the signal keeps startDrawPad from blocking, and it
		 // returns false.
		 if(videoList.size()==0){
			 notifySignal();
			 return;
		 }
	 
		 int frameRateTotal=0;
 
		float totalDurationS=0;//以秒为单位 
		 // The audio timeline length uses each clip's audio duration when it has audio and its
		 // video duration otherwise.
		 for(Object item:videoList){	             	
	          frameRateTotal+=((LSOVideoBody)item).frameRate;
	          totalDurationS+=((LSOVideoBody)item).hasAudio?((LSOVideoBody)item).aDurationS:((LSOVideoBody)item).vDurationS;
		} 
		  	
        if(!ignoreAudio){
        	 
     	   audioFilePath=FileManager.createAudioPath();
     	 
     	   audioPad=new AudioPad(context,audioFilePath);
           audioPad.addMainAudio(totalDurationS,44100);
           
             // Clips are placed back to back: a clip with audio is added at the running offset,
             // and one without audio leaves a silent gap of its video length. E.g. audio of 2.0 s,
             // then a silent clip of 1.5 s, places a third clip at 3,500,000 us.
             long audioPositionUs=0;                                
   	         for(Object item:videoList){	
   	        	 LSOVideoBody videoObject=(LSOVideoBody)item;
   	            if(videoObject.hasAudio){
   	            	float subAudioDurationS=videoObject.aDurationS;
   	            	audioPad.addSubAudio(videoObject.videoPath, audioPositionUs);
               		audioPositionUs+=(long)(subAudioDurationS*1000*1000);//转换成微秒.
                } else{
                   	float subVideoDurationS=videoObject.vDurationS;
                   	audioPositionUs+=(long)(subVideoDurationS*1000*1000);//转换成微秒.
                }
   	         } 
        }
 
        // Integer mean of the clip frame rates with a floor of 15, e.g. 30 and 24 give 27, while
        // 10 and 12 give 11, which is raised to 15.
        frameRate=(frameRateTotal/videoList.size());
        if(frameRate<15){
        	frameRate=15;
        }

		try {

            if(alignPadSize){
            	padWidth=EncodeUtil.alignSize(padWidth);
            	padHeight=EncodeUtil.alignSize(padHeight);
            }
            
            if(bitmapLayer!=null){
    		    bitmapLayer.setPadSize(padWidth,padHeight);
    	    }
    	    
            if(backgroundBitmapLayer!=null){
            	backgroundBitmapLayer.setPadSize(padWidth,padHeight);
        	} 
            runThread=Thread.currentThread();
 
            // A bitrate is derived from the pad pixel count when auto bitrate is on or none was
            // set.
            if(autoBitrate||encoderBitrate==0){
            	encoderBitrate=EncodeUtil.suggestBitrate(padWidth*padHeight,encoderBitrate);
    		}

            mediaEncoder=new FrameEncoder();
            mediaEncoder.init();
            
            // Without audio the encoder writes straight to outputPath; otherwise it writes a
            // temporary video registered in tempFileList, which is muxed with the audio at the
            // end.
            if(ignoreAudio){
            	startSucceeded=mediaEncoder.setup(padWidth,padHeight,encoderBitrate, frameRate, outputPath); 
            }else{
     	        tempVideoPath=FileManager.createVideoPath();
     	        tempFileList.add(tempVideoPath);
     	        startSucceeded=mediaEncoder.setup(padWidth,padHeight,encoderBitrate, frameRate, tempVideoPath);       
            }

            // startSucceeded is false here, so the blocked startDrawPad returns false.
            if (!startSucceeded){
            	notifySignal(); // 初始化失败,及时解锁并返回
                return;
            }

            if(audioPad!=null){
                audioPad.start();
            }
            // The encoder surface is made current and cleared once before the caller is released,
            // so later GL work on this thread targets the encoder.
            mediaEncoder.makeCurrent(); 
            
            GLState.glClearColor(0.0f, 0.0f, 0.0f, 0f);  
            GLState.glClear(GLES20.GL_COLOR_BUFFER_BIT); 
           
            mediaEncoder.swapBuffers(); 
            
            // 到这里表示已经成功
            running=true; 
            startSucceeded=true;   
            cancelled=false;
            notifySignal(); // 初始化成功,及时解锁并返回

            EncodeUtil.setOutputSize(padWidth,padHeight);
            EncodeUtil.prepareGL();    
            LayerShader.initLayer(); 
             
            timeOffsetUs=0;
            
    	    if(bitmapLayer!=null){
    	    	bitmapLayer.onInit();//调用初始化完成.
    	    }
            if(backgroundBitmapLayer!=null){
            	backgroundBitmapLayer.onInit();//调用初始化完成.
            	backgroundBitmapLayer.setScaledValue(padWidth, padHeight);  
        	} 		
	 		 
	 		// Releasing the previous VideoLayer before creating the next keeps one clip decoder
	 		// alive at a time.
	 		for(Object item:videoList){
	 			if(running==false){//如果中途取消了.
	 				break;
	 			}
		 		  if(videoLayer!=null){
		 			  videoLayer.onRelease();  
		 			  videoLayer=null;
		 		  }   
		 		 
		 		LSOVideoBody videoObject=(LSOVideoBody)item;
		 		videoLayer=new VideoLayer(context,videoObject,padWidth,padHeight,updateMode);
		         videoLayer.onInit(); //初始化

			    // Below API 21, a rotated clip is turned by the layer itself, e.g. an angle of 90
			    // becomes setRotate(270).
			    if( (videoObject.rotateAngle==90||videoObject.rotateAngle==270) && Build.VERSION.SDK_INT<21 ){
			    	videoLayer.setRotate(360-videoObject.rotateAngle);
		        }
		         
			    long track_frame_us=0;
			   long frame_pts_us=0;
			      	
			    // Each pass feeds the decoder until it takes no more input and decodes one frame
			    // if none is pending. A pending frame is then rendered, stamped and encoded, and
			    // the encoder is drained every pass.
			    while(true){
				      if(videoLayer.isEnd()){
				    	  break;
				      }

				      if(running==false){
				    	  break;
				      }

			          while(videoLayer.feedDecoder()){
			          };
			        
					  if(firstPtsCaptured==false){
						  frame_pts_us=videoLayer.decodeFrame();
						  if(frame_pts_us>=0){
								firstPtsCaptured=true; 
								track_frame_us=frame_pts_us;
							}
					    }
					  
					   if(firstPtsCaptured){ 
						   boolean isRender=false;
			 		       if(videoLayer!=null){
			 		    	   isRender=videoLayer.updateFrame();
			    			   videoLayer.releaseFrame();
			    		   }  
						      if(isRender){
						    	    drainEncoder();
						    	    // E.g. with an offset of 5,030,000 us, a decoded pts of 40,000
						    	    // is encoded at 5,070,000.
						    	    long pts_us=(frame_pts_us+timeOffsetUs); //当前的时间戳.
									
									videoLayer.setFramePts(pts_us);	
			                        notifyProgress(pts_us);
			                        
			                        drawLayersToEncoder();
			                        
			                	    encodedFrameCount++;
		                    	    // A -1 from encodeFrame means the frame was not taken, so the
		                    	    // counter is rolled back.
		                    	    if(mediaEncoder.encodeFrame(pts_us)==-1){
		                    	    	encodedFrameCount--;
		    				     	}
		            	      firstPtsCaptured=false; //标示上一个PTS以读取.
						      }
					   } //endof firstPtsCaptured;
					   drainEncoder();
			 		} //end of while decoder;
			        // track_frame_us ends as the last captured pts of the clip, and 30,000 us is
			        // added on top. E.g. a last pts of 4,966,666 moves the offset by 4,996,666. A
			        // clip with no pts above zero leaves the offset unchanged.
			        if(track_frame_us>0){
			        	timeOffsetUs+=(track_frame_us+30000); //下一个视频的时间偏移
			        }
	 		} //endof for.
			
			if(videoLayer!=null){
				videoLayer.onRelease();
				videoLayer=null;
			}
			if(bitmapLayer!=null){
				bitmapLayer.onRelease();
				bitmapLayer=null;
			}
			 
			if(backgroundBitmapLayer!=null){
				backgroundBitmapLayer.onRelease();
				backgroundBitmapLayer=null;
			}
			
			
			 LayerShader.releaseLayer(); 
             // After the loops, timeOffsetUs holds the encoder's reported duration when that is
             // positive.
             if(mediaEncoder!=null){
            	 long videoDurationUs=mediaEncoder.getDurationUs();
            	 if(videoDurationUs>0){
            	     timeOffsetUs=videoDurationUs;  
            	 }
            }
             
             // The encoder is released before the mux below reads tempVideoPath.
             if( mediaEncoder!=null){
  				mediaEncoder.release();
  				mediaEncoder=null;
  			}
             
             boolean muxFailed=false;
             if(audioPad!=null){
            	 // A cancelled run discards the audio and skips the mux.
            	 if(cancelled){
            		 audioPad.release();
            		 audioPad=null;
            	 }else{
         	           // The audio pad is finished before its file is muxed.
         	           audioPad.joinSampleEnd(); //先结束,再继续合并. 
         	          
          
         	           // FFmpeg-style arguments: the audio stream of the first input and the video
         	           // stream of the second are copied without re-encoding. The aac_adtstoasc
         	           // filter converts the AAC framing for the container, and -y overwrites
         	           // outputPath. A nonzero return marks the mux as failed.
         	           String[] cmd=null;
        		       List<String>  cmdList = new ArrayList<String>();
        		       cmdList.add("-i");
        		       cmdList.add(audioFilePath);
        		       cmdList.add("-i");
        		       cmdList.add(tempVideoPath);
        		       cmdList.add("-map");
        		       cmdList.add("0:a");
        		       cmdList.add("-map");
        		       cmdList.add("1:v");
        		       cmdList.add("-acodec");
        		       cmdList.add("copy");
        		       cmdList.add("-vcodec");
        		       cmdList.add("copy");
        		       cmdList.add("-absf");
        		       cmdList.add("aac_adtstoasc");
        		       cmdList.add("-y");
        		       cmdList.add(outputPath);
                       cmd = new String[cmdList.size()];

        		       for (int i = 0; i < cmdList.size(); i++) {
        		           cmd[i] = cmdList.get(i);
        		       } 
        		       
        		       muxFailed=new BoxVideoEditor().executeVideoEditor(cmd)!=0; 
            		 }
        	   } 
        	   
        	   if(audioPad!=null){
        		   audioPad.release();
        		   audioPad=null;
        	   }
        	   running=false;
        	   onRunFinished();
	 			// Completion is reported only for runs that were not cancelled and whose mux did not
	 			// fail. The final signal releases a caller blocked in cancelDrawPad or release.
	 			if(muxFailed){
	 				notifyError(-101);
	 			}else if(!cancelled){
		 			notifyCompleted();
	 			}  
	 			cancelled=false;
	 			notifySignal();
	 			return;
		}catch (Exception e) {  
			 
				// The catch releases whatever was created, reports -101 and signals, so no caller
				// stays blocked.
				Log.e(logTag,"DrawPad run is error!!!");  
				LayerShader.releaseLayer(); 
				if( mediaEncoder!=null){ 
					mediaEncoder.release();
					mediaEncoder=null;
				}
				if(videoLayer!=null){
					videoLayer.onRelease();
					videoLayer=null;
				}
				if(audioPad!=null){
					audioPad.release();
					audioPad=null;
				}
				running=false;
                e.printStackTrace();
        		startSucceeded=false;
   	            notifyError(-101);   
   	            notifySignal();// 出错,及时解锁并返回
		}
	}  
 
	/**
	 * 阻塞方法 
	 */
	@Override
	public boolean startDrawPad() {  
		// A call while running starts no second thread and just returns the last result.
		if(running==false){  
			startSucceeded=false;  //默认是false.
			signaled=false;
			new Thread(this).start();
			waitForSignal();  //阻塞直到初始化GL成功. 
		}
		return startSucceeded;
	}

	public void setEncoderBitrate(int bit){
		encoderBitrate=bit;
	}
	
	public void setIngoreAudio(){
		ignoreAudio=true;
	}
 

	 
	@Override
	public BitmapLayer addBitmapLayer(Bitmap bitmap, LanSongFilter filter) {
		return null;
	}

	 
	/**
	 * Only one foreground bitmap is kept, and a later call before starting replaces it; adding
	 * while running is refused with null.
	 */
	public BitmapLayer addBitmapLayer(Bitmap bitmap) {
		if(running==false){
		    bitmapLayer=new BitmapLayer(bitmap,padWidth,padHeight,null,updateMode);
		    return bitmapLayer;
		}
		LSLog.e("addBitmapLayer   pad is running.");
		return null;
	}
 	
	/**
	 * Same rules as the foreground layer: one background is kept, and it can only be set before
	 * starting.
	 */
	public BitmapLayer addBackGroundBitmapLayer(Bitmap bitmap) {
		if(running==false){
			backgroundBitmapLayer=new BitmapLayer(bitmap,padWidth,padHeight,null,updateMode);
			return backgroundBitmapLayer;
		}
		LSLog.e("addBackGroundBitmapLayer   pad is running.");
		return null;
	}
	
 
	/**
	 * Clips can only be added before starting; each one also adds its duration to totalDurationUs.
	 */
	public void addVideo(LSOVideoBody videoObject) {
		if(running==false){
			this.videoList.add(videoObject);
			totalDurationUs+=(long)(videoObject.getDurationS()*1000000);
		}else{
			LSLog.e("add video ERROR   pad is running.");
		}
	}

}
