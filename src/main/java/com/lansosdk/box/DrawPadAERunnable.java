/*
 * Composites a main video, MV videos paired with an alpha video, bitmaps and AE json animations
 * into frames on a worker thread, encodes them with FrameEncoder and then copies an audio track
 * into the output. Layers, sub audio, bitrate and frame rate are set before startDrawPad, which
 * starts the thread and blocks on lock until run signals either success or failure. run takes the
 * pad size, frame rate and bitrate from the layers, draws every layer in list order each frame,
 * and takes each frame's time from the main video, else the first AE layer, else a frame counter.
 * When the loop ends, a BoxVideoEditor command copies video and audio into outputPath, unless the
 * job was cancelled, in which case outputPath is deleted.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.lansosdk.LanSongAe.LSOAeDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类可以把一个AE模板和一个普通视频画面叠加,
 * <p>
 * 使用此类,可以把普通MV和AE模板叠加,显示在画面上面.
 * <p>
 * 此类需要把AE模板的json,以及其图片文件夹设置后,通过LSOAeDrawable的类来初始化,最终调用{@link #addAeLayer(LSOAeDrawable)}方法,会多出一个AE层.
 */
public class DrawPadAERunnable extends DrawPad implements Runnable {
    private static final String logTag = LSLog.TAG;
    /**
     * Guards the signalled handshake between the caller thread and the run thread.
     */
    private final Object lock = new Object();
    private MainVideoLayer mainVideoLayer;
    /**
     * Layers are drawn in insertion order, so a layer added later is drawn after the earlier ones;
     * each one gets setPadSize, startLayer, updateLayer, drawLayer and releaseLayer from run.
     */
    private ArrayList layers;
    private Context context;
    private String inputPath;
    private String outputPath;
    private FrameEncoder encoder;

    /**
     * Set by signal and cleared by the caller before it waits, so awaitSignal only returns on a
     * signal sent after that point.
     */
    private volatile boolean signalled = false;
    /**
     * Written by run before each signal and read by startDrawPad once the handshake completes.
     */
    private boolean startSuccess = false;
    /**
     * Latest encoded time in microseconds; after the loop it sets the -t length of the sub-audio
     * mux.
     */
    private long encodedDurationUs = 0;


    /**
     * Becomes true only after the encoder, audio and layers have started; clearing it from another
     * thread ends the frame loop at its next check.
     */
    private volatile boolean running = false;
    private volatile boolean cancelled = false;//是否取消.


    private int videoWidth = 0;
    private int videoHeight = 0;
    private int bitRate = 0;
    private long frameIndex = 0;
    private int frameRate = 0;

    private int frameCount;
    private int timeTicks;


    /**
     * Equals outputPath when there is no audio; otherwise it is a temporary file that is muxed
     * into outputPath.
     */
    private String encodedPath;

    private AudioSource mainAudioSource = null;
    private AudioPad audioPad = null;
    /**
     * First source found with audio: the input video, or else the main file of the first MV layer
     * that has audio.
     */
    private String audioPath;
    /**
     * Temporary file the AudioPad writes its mixed audio to.
     */
    private String subAudioPath;
    /**
     * Set only when an AudioPad returns a sub source; decides whether run keeps the AudioPad.
     */
    private boolean hasSubAudio;

    private boolean hasMVLayer = false;



    //是否有ae层
    private boolean hasAeLayer=false;
    //缓存时长
    private long cachedDuration=-1;
    //mv时长缓存
    private long mvDuration=-1;
    //ae时长缓存
    private long aeDuration=-1;





    /**
     * With no input video, the pad size must come from an MV or AE layer when run starts.
     */
    public DrawPadAERunnable(Context ctx, String output) {
        super(ctx);
        context = ctx;
        outputPath = output;
        layers = new ArrayList();
    }

    /**
     * If the input cannot be prepared, no main video layer is added and the object behaves like
     * the output-only constructor; otherwise the main video is the first layer drawn and its audio
     * becomes the output audio.
     */
    public DrawPadAERunnable(Context ctx, String input, String output) {
        super(ctx);
        context = ctx;
        outputPath = output;
        layers = new ArrayList();

        MediaFileInfo info = new MediaFileInfo(input);
        if (info.prepare()) {
            inputPath = input;
            videoWidth = info.mediaInfo.getWidth();
            videoHeight = info.mediaInfo.getHeight();
            mainVideoLayer = new MainVideoLayer(info, videoWidth, videoHeight, null, DrawPadUpdateMode.AUTO_FLUSH);
            layers.add(mainVideoLayer);
            if (info.mediaInfo.isHaveAudio()) {
                audioPath = input;
            }
        }
    }

    /**
     * Takes effect only once audioPad exists, that is after an addSubAudio call; a listener set
     * earlier is dropped.
     */
    public void setAudioProgressListener(onAudioPadThreadProgressListener  listener){
        if(audioPad !=null){
            audioPad.setAudioPadThreadProgressListener(listener);
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Goes through release, so while the worker thread is running this blocks until it exits.
     */
    @Override
    public void finalize() {
        release();
    }

    @Override
    public void release() {
        // Cleared before running is cleared so that the signal run sends on exit is the one
        // awaited; the loop then ends and run still muxes and reports completion.
        signalled = false;
        if (running) {
            running = false;
            awaitSignal();//等待线程退出.
        }
        running = false;
    }

    /**
     * 释放当前的DrawPad线程,此方法是release的同名函数
     */
    @Override
    public void releaseDrawPad(){
        signalled = false;
        if (running) {
            running = false;
            awaitSignal();//等待线程退出.
        }
        running = false;
    }
    /**
     * 停止当前的Drawpad线程
     */
    @Override
    public void stopDrawPad(){
        releaseDrawPad();
    }


    /**
     * Same handshake as release, but with cancelled set run skips muxing and deletes outputPath.
     */
    public void cancelDrawPad() {
        signalled = false;
        if (running) {
            // With cancelled set, run skips audio muxing and deletes outputPath instead of calling
            // notifyCompleted. It is set before running is cleared, so the loop never ends
            // without seeing it.
            cancelled = true;
            running = false;// 关闭读取线程.
            awaitSignal();
        }
        running = false;
    }
    /**
     * 设置编码的码率;<br>
     * 注意,请在run之前设置<br>
     * 尽量与导入的画面比例一致,或不要太小.
     *
     * @param rate 单位bps
     */
    public void setEncodeBitrate(int rate) {
        // A value of 0 or less makes run derive it: 1.5 times the main video's bitrate, or
        // EncodeUtil.suggestBitrate.
        bitRate = rate;
    }

    /**
     * A value of 0 makes run take the main video's rate truncated, or the first AE composition's
     * rate rounded, or else 25.
     */
    public void setFrateRate(int frate) {
        frameRate = frate;
    }

    public MainVideoLayer getMainVideoLayer() {
        return mainVideoLayer;
    }


    /**
     * 添加一个图片图层,图片无效时返回null.
     */
    public BitmapLayer addBitmapLayer(Bitmap bmp) {
        BitmapLayer layer = null;
        // A null or zero-sized bitmap adds nothing and returns null.
        if (bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0) {
            layer = new BitmapLayer(bmp);
            layers.add(layer);
        }
        return layer;
    }

    /**
     * 添加一个MV图层,在运行中调用无效.
     */
    public void addMVLayer(String mainPath, String alphaPath) {
        BoxMediaInfo mainVideoInfo = new BoxMediaInfo(mainPath, false);
        BoxMediaInfo alphaVideoInfo = new BoxMediaInfo(alphaPath, false);
        MVLayer layer = null;
        // Both files must prepare; otherwise nothing is added and no error is reported.
        if (mainVideoInfo.prepare() && alphaVideoInfo.prepare()) {
            if (!running) {
                layer = new MVLayer(mainVideoInfo, alphaVideoInfo);
                layers.add(layer);
                hasMVLayer = true;
                //如果带有音频, 则把此音频设定为输出的音频;(如果之前已经设置过,则不再重复设置)
                if (mainVideoInfo.isHaveAudio() && audioPath == null) {
                    audioPath = mainPath;
                }
            }
        }
    }


    /**
     * 把一个LSOAeDrawable类,作为主画面上的一个特效显示出来.
     * <p>
     * 如果在运行线程中调用本方法,将返回null.
     *
     * @param aeDrawable
     * @return 返回 AEJsonLayer
     */
    public AEJsonLayer addAeLayer(LSOAeDrawable aeDrawable) {
        AEJsonLayer aeLayer = null;
        // The layer is sized to its composition; with no main video, run may take the pad size
        // from it.
        if (!running && aeDrawable != null && aeDrawable.getComposition() != null) {
            aeLayer = new AEJsonLayer(aeDrawable, aeDrawable.getComposition().getWidth(), aeDrawable.getComposition().getHeight());
            hasAeLayer=true;
            layers.add(aeLayer);
        }
        return aeLayer;
    }


    public AudioSource addSubAudio(String audiopath) {
        SubAudioSource subAudioSource = null;
        // The first call creates the AudioPad, fixing its main audio from the current audioPath.
        prepareAudioPad();
        if (audioPad != null) {
            subAudioSource = audioPad.addSubAudio(audiopath);
            if(subAudioSource !=null){
                hasSubAudio=true;
            }
        }
        return subAudioSource;
    }


    /**
     * 添加一条辅助音频,从音频开头截取到endTimeUs,并插入到destPtsUs开始的位置.
     * <p>
     * 只能在run函数执行之前设置,在run函数执行后,设置无效
     *
     * @param path 辅助音频
     */
    public AudioSource addSubAudio(String path, long destPtsUs, long endTimeUs) {
        SubAudioSource subAudioSource = null;
        prepareAudioPad();
        if (audioPad != null) {
            // Source start is fixed at 0, so the clip runs from the file's start to endTimeUs.
            subAudioSource = audioPad.addSubAudio(path, destPtsUs, 0, endTimeUs);
            if(subAudioSource !=null){
                hasSubAudio=true;
            }
        }
        return subAudioSource;
    }

    /**
     * 添加从startTimeUs开始,并插入到destPtsUs开始.的总共时长为durationUs的音频;
     *
     * @param path
     * @param destPtsUs
     * @param startTimeUs
     * @param durationUs
     * @return
     */
    public AudioSource addSubAudio(String path, long destPtsUs, long startTimeUs, long durationUs) {
        SubAudioSource subAudioSource = null;
        prepareAudioPad();
        if (audioPad != null) {
            // The end time is start plus duration; for example start 2000000 and duration 3000000
            // take 2 s to 5 s of the source.
            subAudioSource = audioPad.addSubAudio(path, destPtsUs, startTimeUs, startTimeUs + durationUs);
            if(subAudioSource !=null){
                hasSubAudio=true;
            }
        }
        return subAudioSource;
    }

    /**
     * 获取画布主要的音频,也就是编码后,在输出文件中的音频.
     *
     * @return
     */
    public AudioSource getMainAudioSource() {
        return mainAudioSource;
    }

    /**
     * 准备工作;
     */
    private void prepareAudioPad() {
        // Runs once; if no audio path is known yet, an error is logged and the pad gets no main
        // audio.
        if (audioPad == null) {
            audioPad = new AudioPad(drawPadContext);
            if (audioPath != null) {
                mainAudioSource = audioPad.addMainAudio(audioPath);
            } else {
                LSLog.e("当前暂时不支持Ae模板中无音频的场景...");
            }
        }
    }

    /**
     * 播放结束？
     * main视频播放完毕后播放结束
     */
    private boolean isFinished() {
        // Priority is the main video, then the first AE layer, then the first MV layer; with none
        // of these it returns false, but run never starts in that case since no pad size can be
        // found.
        if (mainVideoLayer != null) {
            return mainVideoLayer.isEnd();
        } else {
            for (Layer layer : (ArrayList<Layer>) layers) {
                if (layer instanceof AEJsonLayer) {//有AEJsonLayer，以AE为主
                    return ((AEJsonLayer) layer).isEnd();
                }
            }

            for (Layer layer : (ArrayList<Layer>) layers) {
                if (layer instanceof MVLayer) {//没有AEJsonLayer，以MV为主
                    return ((MVLayer) layer).isEnd();
                }
            }

        }
        return false;
    }

    private void updateProgress() {
        // drainEncoder returns -2 on encoder failure, which reports -103 and ends the loop as a
        // cancel does, so no mux or completion follows; a positive value is the latest encoded
        // time in microseconds.
        long ptsUsec = encoder.drainEncoder(isFinished());
        if (ptsUsec == -2) {
            notifyError(-103);
            cancelled = true;
            running = false;
        }
        if (ptsUsec > 0) {
            timeTicks++;
            encodedDurationUs = ptsUsec;
        }
    }

    /**
     * Takes audio from the first input and video from the second, copies both streams, and
     * aac_adtstoasc rewrites ADTS AAC headers for the MP4 container; the editor result is returned
     * and run treats 0 as success.
     */
    private static int muxAudioVideo(String videoPath, String audioPath, String outputPath) {

        List<String> cmdList = new ArrayList<String>();

        // 过滤处理，音频AAC+视频AVC => MP4
        cmdList.add("-i");
        cmdList.add(audioPath);
        cmdList.add("-i");
        cmdList.add(videoPath);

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

        String[] command = new String[cmdList.size()];
        for (int i = 0; i < cmdList.size(); i++)
            command[i] = cmdList.get(i);

        return new BoxVideoEditor().executeVideoEditor(command);
    }

    private void signal() {
        // notify wakes one waiter, which is enough because only the thread in startDrawPad,
        // release or cancelDrawPad waits.
        synchronized (lock) {
            signalled = true;
            lock.notify();
        }
    }


    /**
     * Every exit path of run must call signal, or startDrawPad and release block here forever;
     * interrupts are swallowed, so only signal ends the wait. Callers clear signalled before
     * starting the thread or clearing running, so a signal sent before this call is not lost.
     */
    private void awaitSignal() {
        synchronized (lock) {
            while (signalled == false) {
                try {
                    lock.wait();
                } catch (InterruptedException ie) {
                }
            }
        }
    }


    @Override
    public void run() {
        // With no layers there is nothing to draw, so startup fails and startDrawPad returns
        // false.
        if (layers.size() == 0) {
            startSuccess = false;
            signal();
            return;
        }
        // Later MV or AE layers overwrite earlier ones, so the last such layer in the list sets
        // the size; an MV of 720x1280 followed by an AE of 540x960 gives 540x960.
        if (videoWidth == 0 || videoHeight == 0) {
            for (Layer l : (ArrayList<Layer>) layers) {
                if (l instanceof MVLayer) {//如果是MVlayer
                    MVLayer layer = (MVLayer) l;
                    videoWidth = layer.width;
                    videoHeight = layer.height;
                }
                if (l instanceof AEJsonLayer) {//如果是aelayer;
                    AEJsonLayer aeLayer = (AEJsonLayer) l;
                    videoWidth = aeLayer.width;
                    videoHeight = aeLayer.height;
                }
            }
        }
        if (videoWidth <= 0 || videoHeight <= 0) {
            startSuccess = false;
            signal();
            return;
        }


        // Every layer gets the pad size before the size may be aligned for the encoder below.
        for (Layer layer : (ArrayList<Layer>) layers) {
            layer.setPadSize(videoWidth, videoHeight);
        }


        try {
            // Cleared so that a cancel from an earlier run does not skip muxing now.
            cancelled = false;

            super.updateDrawPadSize(videoWidth, videoHeight);//DrawPad 更新下size




            if (bitRate <= 0 && mainVideoLayer != null) {

                // For example a source vBitRate of 2000000 gives 3000000.
                bitRate = (int) (mainVideoLayer.fileInfo.mediaInfo.vBitRate * 1.5f);

            }
            encoder = new FrameEncoder();
            encoder.init();


            timeTicks = frameCount = 0;


            if (mainVideoLayer != null) {
                if (bitRate == 0) {
                    bitRate = (int) (mainVideoLayer.fileInfo.mediaInfo.vBitRate * 1.5f);
                }
                if (frameRate == 0) {
                    frameRate = (int) mainVideoLayer.fileInfo.mediaInfo.vFrameRate;
                }
            } else if (hasAeLayer) {
                for (Layer layer : (ArrayList<Layer>) layers) {
                    if (layer instanceof AEJsonLayer) {
                        // Composition rate is rounded: 29.97 plus 0.5 is 30.47, which truncates to
                        // 30.
                        frameRate = (int) (((AEJsonLayer) layer).getDrawable().getComposition().getFrameRate() + 0.5f);
                        break;
                    }
                }
            }
            if (frameRate == 0) {
                Log.w(logTag, "enc frame rate is 0; setting to 25");
                frameRate = 25;
            }
            // Sizes whose product differs from 518400, or any size when a CompatWhiteList flag is
            // set, go through EncodeUtil.alignSize before encoder setup and the viewport.
            if ((videoWidth * videoHeight != 518400)
                    || CompatWhiteList.forceAlign
                    || CompatWhiteList.forceAlignEncoder) {
                videoWidth = EncodeUtil.alignSize(videoWidth);
                videoHeight = EncodeUtil.alignSize(videoHeight);
            }

            // useSuggestedBitrate comes from DrawPad and replaces even a caller-set bitrate with
            // the suggested one.
            if (bitRate == 0 || useSuggestedBitrate) {
                bitRate = EncodeUtil.suggestBitrate(videoWidth * videoHeight, bitRate);
            }
            //=========================config encoder end======================= //

            //========初始化 编码 设置=======================
            encodedPath = outputPath;

            //======编码音频设置======================================================
            if (audioPath != null) {
                // The video is encoded into a temporary file so that audio can be muxed into
                // outputPath afterwards.
                encodedPath = FileManager.createVideoPath();
                tempFileList.add(encodedPath);
            }


            // An AudioPad with only main audio is dropped; the main audio is later copied straight
            // from audioPath by muxAudioVideo.
            if ((!hasSubAudio)//后期没有音频插入
                    && audioPad != null) {
                audioPad.release();
                audioPad = null;
            }

            if (audioPad != null) {
                // The remaining AudioPad writes its mixed track to a temporary file that is later
                // muxed with the video.
                subAudioPath = FileManager.createAudioPath();
                AudioFileSource2 subFileSource = new AudioFileSource2(subAudioPath);
                audioPad.setOutputSource(subFileSource);
                tempFileList.add(subAudioPath);
            }

            // On setup failure the encoder and AudioPad are released and the waiting caller is
            // woken with startSuccess false.
            startSuccess = encoder.setup(videoWidth, videoHeight, bitRate, frameRate, encodedPath);
            if (!startSuccess) {
                encoder.release();
                if (audioPad != null) {
                    audioPad.release();
                    audioPad = null;
                }
                signal();
                return;
            }
            // The encoder surface must be current before the GL clears, viewport and LayerShader
            // setup act on it.
            encoder.makeCurrent();
            GLState.clearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLState.clear(GLES20.GL_COLOR_BUFFER_BIT);
            EncodeUtil.setViewport(videoWidth, videoHeight);
            EncodeUtil.clearScreen();

            LayerShader.initLayer();//初始化

            // 累计值清零
            encodedDurationUs = 0;

            // Encoder, audio and layers start before running becomes true, so isRunning turns true
            // only after everything has started.
            encoder.start();
            if (audioPad != null) {
                audioPad.start();
            }
            // 初始化和启动
            for (Layer layer : (ArrayList<Layer>) layers) {
                layer.startLayer();
            }

            //开始运行
            running = true;
            startSuccess = true;
            signal();// 通知外部程序继续运行. 以让外部程序,调用isRunning函数会返回true;

            // Each pass decodes and updates the layers, picks a time, draws and encodes one frame,
            // and drains the encoder both before and after drawing.
            while (!isFinished() && running) {

                if (!isFinished()) {// 只有在没有结束的时候，才继续播放

                    for (Layer layer : (ArrayList<Layer>) layers) {
                        if (layer instanceof MVLayer) {//如果是MV层, 则更新数据.
                            ((MVLayer) layer).decodeFrame();
                        }

                        layer.updateLayer();
                    }

                    // The main video's current pts takes priority; -1 marks that no time has been
                    // found yet.
                    long framePtsUs = -1;
                    if (mainVideoLayer != null) {
                        framePtsUs = mainVideoLayer.getCurrentPts();
                    }

                    if (framePtsUs == -1 && hasAeLayer) {//如果没有主视频Layer,并且有Ae层,则时间戳是Ae层的当前显示时间.
                        AEJsonLayer aeLayer = null;
                        for (Layer layer : (ArrayList<Layer>) layers) {
                            if (layer instanceof AEJsonLayer) {
                                aeLayer = (AEJsonLayer) layer;
                                break;
                            }
                        }

                        if (aeLayer != null) {
                            // The AE drawable's duration is in milliseconds; progress 0.5 with
                            // duration 4000 gives 0.5*4000*1000 = 2000000 us.
                            framePtsUs = (long) (aeLayer.getDrawable().getProgress() * aeLayer.getDrawable().getDuration() * 1000.0f);
                        }
                    }


                    // With neither a main video nor an AE layer, time comes from the frame
                    // counter; at 25 fps frame 50 gives 2000000 us.
                    if (framePtsUs == -1) {    //不是视频相关,则直接根据帧率进行更新.
                        if (frameRate <= 0) {
                            framePtsUs = frameIndex * 1000000 / 25;
                        } else {
                            framePtsUs = frameIndex * 1000000 / frameRate;
                        }
                        frameIndex++;
                    }

                    updateProgress();

                    // A buildLayer failure is reported as -105, but the frame is still drawn and
                    // encoded.
                    if (!LayerShader.buildLayer(0f, 0f, 0f, 0f, 3)) {
                        notifyError(-105);
                    }
                    for (Layer layer : (ArrayList<Layer>) layers) {
                        // Each layer gets the frame time before drawing, in list order.
                        layer.setCurrentPts(framePtsUs);
                        layer.drawLayer();
                    }
                    LayerShader.destoryLayer();
                    frameCount++;
                    // Progress is reported only when the encoder returns a positive time.
                    long encodedPtsUs = encoder.encodeFrame(framePtsUs);
                    if (encodedPtsUs > 0) {
                        notifyProgress(encodedPtsUs);// 回调
                    }
                }

                updateProgress();
            }
            // Reached whether the loop ended by the layers finishing, by release or by cancel;
            // finish flushes the encoder and returns its last pts.
            for (Layer layer : (ArrayList<Layer>) layers) {
                layer.releaseLayer();
            }
            // getMainVideoLayer returns null after this point.
            mainVideoLayer = null;
            long encodedPtsUs = encoder.finish();
            if (encodedPtsUs > 0) {
                encodedDurationUs = encodedPtsUs;
            }


            if (encoder != null) {
                encoder.release();
                encoder = null;
            }
            int muxResult = 0;
            if (audioPad != null) {
                // A cancelled job skips the audio mux and only frees the AudioPad.
                if (cancelled) {
                    audioPad.release();
                    audioPad = null;
                } else {//只有在没取消的情况下，才进行音频合成
                    // The mixed audio is written out before its file is read by the mux command.
                    audioPad.joinSampleEnd();
                    List<String> cmdList = new ArrayList<String>();
                    cmdList.add("-i");
                    cmdList.add(encodedPath);
                    cmdList.add("-i");
                    cmdList.add(subAudioPath);
                    // Output is trimmed to the video length only above one second; 12500000 us
                    // gives "-t 12.5".
                    if (encodedDurationUs > 0) {
                        float seconds = (float) encodedDurationUs / 1000000.0f;
                        if (seconds > 1.0f) {
                            cmdList.add("-t");
                            cmdList.add(String.valueOf(seconds));
                        }
                    }
                    cmdList.add("-vcodec");
                    cmdList.add("copy");
                    cmdList.add("-acodec");
                    cmdList.add("copy");

                    cmdList.add("-y");
                    cmdList.add(outputPath);

                    String[] command = new String[cmdList.size()];
                    for (int i = 0; i < cmdList.size(); i++)
                        command[i] = cmdList.get(i);

                    muxResult = new BoxVideoEditor().executeVideoEditor(command);

                }
            } else if (audioPath != null && !cancelled) {//只有带音频的情况下,才走此处.
                // Without an AudioPad, the audio is stream-copied from the source video or MV
                // file.
                muxResult = muxAudioVideo(encodedPath, audioPath, outputPath);
            }

            //=============================================================================
            //剩下的主要任务
            //1.释放,音频线程
            if (audioPad != null) {
                audioPad.release();
                audioPad = null;
                mainAudioSource = null;
            }
            // Cleared before finishDrawPad and the callbacks, so isRunning is false inside them.
            running = false;
            finishDrawPad();
            if (cancelled) {
                FileManager.deleteFile(outputPath);
            } else if (muxResult != 0) {
                // A failed mux is reported as an error, not as completion.
                notifyError(-101);
            } else {
                notifyCompleted();
            }
            // Wakes a release or cancel caller waiting for the thread to exit.
            signal();

        } catch (Exception e) {
            Log.e(logTag, "DrawPad run is error!!!");
            // On any exception the error is reported as -101, layers, encoder and AudioPad are
            // released, and the waiter is signalled so it does not block forever.
            notifyError(-101);
            LayerShader.releaseLayer();
            for (Layer layer : (ArrayList<Layer>) layers) {
                layer.releaseLayer();
            }
            if (encoder != null) {
                encoder.release();
                encoder = null;
            }
            if (audioPad != null) {
                audioPad.release();
                audioPad = null;
            }
            running = false;
            e.printStackTrace();
            signal();
        }
    }

    @Override
    public boolean startDrawPad() {
        // A null output path fails without starting a thread.
        if (outputPath == null) {
            return false;
        }
        // If already running, no new thread starts and the earlier startSuccess is returned.
        if (!running) {
            signalled = false;
            new Thread(this).start();
            awaitSignal();//等待线程的开始..
        }
        return startSuccess;
    }


    /**
     * Returns microseconds, cached on the first call, so layers added afterwards do not change it;
     * a main video of 10.5 s gives 10500000.
     */
    public long getDuration() {
        if(cachedDuration==-1){
            if (mainVideoLayer != null) {//如果是Video的.直接返回视频的时长.
                cachedDuration= (long) (1000.0f * 1000.0f * mainVideoLayer.fileInfo.mediaInfo.vDuration);
            } else if(hasMVLayer){
                if(mvDuration==-1) {
                    for (Layer layer : ((ArrayList<Layer>) layers)) {
                        if (layer instanceof MVLayer) {
                            mvDuration = ((MVLayer) layer).getDurationUs();
                            break;
                        }
                    }
                }
                cachedDuration=mvDuration;
            }else { //其他情况. ae层, 不会出现没有任何其他layer情况下的现在.
                if(!hasAeLayer) {
                    cachedDuration = 1000;//返回1毫秒.
                }else {
                    if (aeDuration == -1) {
                        for (Layer layer : (ArrayList<Layer>) layers) {
                            if (layer instanceof AEJsonLayer) {//有AEJsonLayer，以AE为主
                                aeDuration =  ((AEJsonLayer) layer).getDrawable().getDuration() *1000L;
                                break;
                            }
                        }
                    }
                    cachedDuration=aeDuration;
                }
            }
        }

        // Any result below 1000 us, including -1 when no matching layer was found, is raised to
        // 1000 us.
        if (cachedDuration < 1000) {//如果返回的微秒小于1毫秒,则这里返回一个1毫秒.
            cachedDuration = 1000;
        }
        return cachedDuration;
    }
}
