/*
 * Decodes one source video through a main VideoLayer, composites it with any extra layers on a
 * dedicated thread, encodes each frame with FrameEncoder, and then attaches audio by running
 * editor commands through BoxVideoEditor. startDrawPad starts a thread on run() and blocks in
 * waitSignal until run() calls notifySignal, either after setup or on failure; stop, cancel and
 * release clear running and wait for the final signal. Other threads queue layer adds, removals,
 * reorders and filter switches under locks, and the run loop applies them between frames after
 * encoder.makeCurrent(). Audio comes either from an AudioPad mixing the main track with added
 * sub-audio, or from the source's own audio track copied out and muxed in afterwards.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DrawPadVideoRunnable extends DrawPad implements Runnable {
    private static final String LOG_TAG = LSLog.TAG;

    /**
     * Both paths are fixed at construction; run reports error -101 if either is null.
     */
    private final String sourcePath;
    private final String outputPath;

    /**
     * Decoded frame size handed to the main VideoLayer, with width and height swapped for 90 or
     * 270 degree sources on Lollipop and later.
     */
    private int videoWidth;
    private int videoHeight;
    private BoxMediaInfo mediaInfo;
    private VideoLayer mainVideoLayer;

    /**
     * Guards pendingMove, bringToBackLayer and bringToFrontLayer, which callers set and the run
     * loop consumes.
     */
    private Object layerLock = new Object();
    /**
     * The list's own monitor also guards removeAllPending.
     */
    private ArrayList pendingRemoveLayers;

    private ArrayList pendingAddLayers;
    private boolean removeAllPending;

    /**
     * waitLock and signaled form a one-shot handshake between the run thread and a caller blocked
     * in waitSignal.
     */
    private final Object waitLock = new Object();
    private volatile boolean signaled = false;

    /**
     * Zero asks run() to pick a bitrate with EncodeUtil.suggestBitrate from the output pixel
     * count.
     */
    private int encoderBitrate = 0;
    private float frameRate = 25f;
    private FrameEncoder encoder;
    private LanSongFilter videoFilter = null;

    /**
     * Offset into the source in microseconds; durationTimeUs of 0 means encode to the end of the
     * main video.
     */
    private long startTimeUs = 0;
    private long durationTimeUs = 0;
    /**
     * renderFrame drops any frame whose pts this checker rejects.
     */
    private PtsChecker ptsChecker = new PtsChecker(LOG_TAG);
    /**
     * Value returned to startDrawPad once the run thread signals.
     */
    private boolean startSuccess = false;

    private AudioPad audioPad = null;
    /**
     * Set when any addSubAudio call returns a source; if still false when run starts, the AudioPad
     * is released and the source audio is muxed instead.
     */
    private boolean hasSubAudio = false;
    private MainAudioSourceImpl mainAudioSource = null;
    private Layer bringToBackLayer = null;
    private Layer bringToFrontLayer = null;
    /**
     * Holds at most one move; a second request is ignored until applyPendingChanges consumes the
     * first.
     */
    private LayerMove pendingMove = null;

    private Object filterSwitchLock = new Object();
    /**
     * 0 means no switch pending, 1 applies switchFilter, 2 applies switchFilterList.
     */
    private int pendingSwitchType = 0;
    private Layer switchTargetLayer = null;
    private ArrayList switchFilterList = null;
    private LanSongFilter switchFilter = null;
    /**
     * Audio file muxed into the output when no AudioPad is used: the extracted track, or the
     * source path itself if extraction failed.
     */
    private String convertedAudioPath;
    /**
     * Last positive pts reported by the encoder; combineVideoAudio uses it to trim the merged
     * output.
     */
    private long lastPtsUs = 0;
    /**
     * Set at the start of run() so the add*Layer methods can tell whether they may call initGL
     * directly.
     */
    private Thread runThread;
    /**
     * Volatile because control methods on other threads clear it to end the render loop.
     */
    private volatile boolean running = false;
    /**
     * When true at loop end, the merge step and postCompleted are skipped.
     */
    private boolean cancelled = false;

    public DrawPadVideoRunnable(Context ctx, String videoPath, int outWidth, int outHeight, int videoBitRate, LanSongFilter filter, String outVideoPath) {
        super(ctx, outWidth, outHeight);
        sourcePath = videoPath;

        pendingRemoveLayers = new ArrayList();
        pendingAddLayers = new ArrayList();
        videoFilter = filter;
        switchFilterList = null;

        encoderBitrate = videoBitRate;
        outputPath = outVideoPath;
        initMedia();
    }

    public DrawPadVideoRunnable(Context ctx, String videoPath, long timeUs, int outWidth, int outHeight, int videoBitRate, LanSongFilter filter, String outVideoPath) {
        super(ctx, outWidth, outHeight);
        sourcePath = videoPath;

        pendingRemoveLayers = new ArrayList();
        pendingAddLayers = new ArrayList();
        videoFilter = filter;

        encoderBitrate = videoBitRate;
        outputPath = outVideoPath;
        startTimeUs = timeUs;
        initMedia();
    }

    /**
     * The move is applied on the run thread; the call is dropped if another move or swap is
     * already queued.
     */
    public void changeLayerPosition(Layer layer, int diffPosition) {
        synchronized (layerLock) {
            if (pendingMove == null) {
                pendingMove = new LayerMove(layer, diffPosition);
            }
        }
    }

    public void swapTwoLayerPosition(Layer layerA, Layer layerB) {
        synchronized (layerLock) {
            if (pendingMove == null) {
                pendingMove = new LayerMove(layerA, layerB);
            }
        }
    }

    /**
     * Only the latest layer passed before the next loop iteration is moved; the move happens in
     * applyPendingChanges.
     */
    public void bringToBack(Layer layer) {
        synchronized (layerLock) {
            bringToBackLayer = layer;
        }
    }

    public void bringToFront(Layer layer) {
        synchronized (layerLock) {
            bringToFrontLayer = layer;
        }
    }

    public void setAudioProgressListener(onAudioPadThreadProgressListener listener) {
        if (audioPad != null) {
            audioPad.setAudioPadThreadProgressListener(listener);
        }
    }

    /**
     * A null layer is ignored; otherwise this replaces any switch still pending, including a
     * queued filter list.
     */
    public void switchFilterTo(Layer layer, LanSongFilter newFilter) {
        synchronized (filterSwitchLock) {
            if (layer != null) {
                switchTargetLayer = layer;
                pendingSwitchType = 1;
                switchFilter = newFilter;
                switchFilterList = null;
            }
        }
    }

    public void switchFilterList(Layer layer, ArrayList newFilterList) {
        synchronized (filterSwitchLock) {
            if (layer != null) {
                switchTargetLayer = layer;
                pendingSwitchType = 2;
                switchFilterList = newFilterList;
                switchFilter = null;
            }
        }
    }

    /**
     * Ignored once running or for non-positive sizes; run() may still round the stored size when
     * needScale is set.
     */
    public void setScaleValue(int w, int h) {
        if (w > 0 && h > 0) {
            if (!isRunning()) {
                scaleWidth = w;
                scaleHeight = h;
            }
        }
    }

    @Override
    public void setUpdateMode(DrawPadUpdateMode mode, int fps) {
        synchronized (this) {
        }
    }

    /**
     * Clears frame-available flags on every VideoLayer except the main one so each decoded frame
     * is consumed once, and redraws each CanvasLayer. The returned flag reflects only the last
     * such VideoLayer in the list.
     */
    private boolean updateLayers() {
        Iterator iterator = layers.iterator();
        boolean videoPrepare = false;
        while (iterator.hasNext()) {
            Layer l = (Layer) iterator.next();
            if (l != mainVideoLayer) {
                if (l instanceof VideoLayer) {
                    VideoLayer layer = (VideoLayer) l;
                    videoPrepare = layer.isFrameAvailable();
                    layer.clearFrameAvailable();
                }
                if (l instanceof CanvasLayer) {
                    CanvasLayer layer = (CanvasLayer) l;
                    layer.updateCanvas();
                }
            }
        }
        return videoPrepare;
    }

    /**
     * Returns null once audioPad has been released, which happens at run start when no sub-audio
     * was added before, or through setIngoreAudio.
     */
    public AudioSource addSubAudio(String filePath) {
        if (audioPad != null) {
            final SubAudioSource subAudio = audioPad.addSubAudio(filePath);
            if (subAudio != null) {
                hasSubAudio = true;
            }
            return subAudio;

        } else {
            return null;
        }
    }

    public AudioSource addSubAudio(String filePath, long atTimeUS, long audioStartTimeUs, long audioDurationUs) {
        if (audioPad != null) {
            // The pad takes an end time rather than a length: atTimeUS 0, start 2,000,000 and
            // duration 3,000,000 read the file from 2,000,000 to 5,000,000.
            final SubAudioSource subAudio = audioPad.addSubAudio(filePath, atTimeUS, audioStartTimeUs, audioStartTimeUs + audioDurationUs);
            if (subAudio != null) {
                hasSubAudio = true;
            }
            return subAudio;
        } else {
            return null;
        }
    }

    public AudioSource addSubAudio(String filePath, long atTimeUS, long duration) {
        if (audioPad != null) {
            // Reads the file from its beginning for the given duration.
            final SubAudioSource subAudio = audioPad.addSubAudio(filePath, atTimeUS, 0, duration);
            if (subAudio != null) {
                hasSubAudio = true;
            }
            return subAudio;
        } else {
            return null;
        }
    }

    /**
     * Maps audio from the first input and video from the second, copying both streams without
     * re-encoding; aac_adtstoasc rewrites ADTS AAC headers into the form MP4 containers store.
     * run() ignores the returned status.
     */
    private static int muxAudioVideo(String videopath, String audioPath, String outPath) {
        final List<String> cmdList = new ArrayList<String>();
        cmdList.add("-i");
        cmdList.add(audioPath);
        cmdList.add("-i");
        cmdList.add(videopath);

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
        cmdList.add(outPath);

        String[] cmd = new String[cmdList.size()];
        for (int i = 0; i < cmdList.size(); i++) {
            cmd[i] = cmdList.get(i);
        }

        return new BoxVideoEditor().executeVideoEditor(cmd);
    }

    /**
     * Copies both streams into outPath; unlike muxAudioVideo it does not map streams explicitly.
     */
    private int combineVideoAudio(String videopath, String audioPath, String outPath) {
        final List<String> cmdList = new ArrayList<String>();
        cmdList.add("-i");
        cmdList.add(videopath);
        cmdList.add("-i");
        cmdList.add(audioPath);
        // Cut the output to the last encoded video pts.
        if (lastPtsUs > 0) {
            // For example lastPtsUs 4,500,000 gives "-t 4.5"; a pts of 800,000 or less adds no
            // limit, so the output is as long as its inputs.
            float seconds = lastPtsUs / 1000000.0f;
            if (seconds > 1) {
                cmdList.add("-t");
                cmdList.add(String.valueOf(seconds));
            }
        }
        cmdList.add("-vcodec");
        cmdList.add("copy");
        cmdList.add("-acodec");
        cmdList.add("copy");
        cmdList.add("-y");
        cmdList.add(outPath);

        String[] cmd = new String[cmdList.size()];
        for (int i = 0; i < cmdList.size(); i++) {
            cmd[i] = cmdList.get(i);
        }
        return new BoxVideoEditor().executeVideoEditor(cmd);
    }

    /**
     * Encodes the frame just drawn into the encoder surface, then reports progress with the same
     * pts.
     */
    private void processFrame(long ptsUs) {
        if (encoder != null) {
            encoder.encodeFrame(ptsUs);
        }
        postProgress(ptsUs);
    }

    private boolean isRunThread() {
        return (Thread.currentThread() == runThread);
    }

    /**
     * Runs from the constructors, so the main audio source is built with the start time known at
     * that moment; later setStartTimeUs calls do not reach it.
     */
    private void initMedia() {
        mediaInfo = new BoxMediaInfo(sourcePath, false);
        mediaInfo.prepare();

        audioPad = new AudioPad(context);
        AudioSource as = null;
        if (mediaInfo.isHaveAudio() == false) {
            // No audio track: use silent main audio with the video's length.
            if (durationTimeUs > 0) {
                as = audioPad.addMainAudio(durationTimeUs / 1000000.0f, 44100);
            } else {
                // Silent main track at 44100 Hz covering the rest of the video: vDuration 10 s
                // with startTimeUs 2,000,000 gives 8 s.
                float durationSecond = mediaInfo.vDuration - (startTimeUs / 1000000.0f);
                as = audioPad.addMainAudio(durationSecond, 44100);
            }
        } else {
            // aDuration is in seconds; 12.5 becomes 12,500,000 microseconds.
            long audioDurationUs = (long) (mediaInfo.aDuration * 1000f * 1000f);
            as = audioPad.addMainAudio(sourcePath, startTimeUs, audioDurationUs);
        }
        // The cast relies on addMainAudio returning a MainAudioSourceImpl.
        mainAudioSource = (MainAudioSourceImpl) as;
    }

    // Blocks until the run thread signals that it started or finished.
    private void waitSignal() {
        // The loop guards against spurious wakeups, and interruptions are swallowed so the caller
        // keeps waiting until signaled is set.
        synchronized (waitLock) {
            while (!signaled) {
                try {
                    waitLock.wait();
                } catch (InterruptedException e) {
                }
            }
            // Cleared once taken, so a signal sent before the wait is not lost.
            signaled = false;
        }
    }

    /**
     * Sets the flag before notify so a waiter that has not yet reached wait() still sees it;
     * notify wakes one waiting thread.
     */
    private void notifySignal() {
        synchronized (waitLock) {
            signaled = true;
            waitLock.notify();
        }
    }

    /**
     * Makes startDrawPad return false and releases whoever waits in waitSignal.
     */
    private void reportError() {
        startSuccess = false;
        postError(-101);
        notifySignal();
    }

    // Applies layer and filter changes queued from other threads.
    private void applyPendingChanges() {
        // Removals run before additions, in reverse list order, releasing each layer's GL objects
        // on the thread that owns the context.
        synchronized (pendingRemoveLayers) {
            // A remove-all also discards the individual removals queued with it.
            if (removeAllPending) {
                clearLayers();
                pendingRemoveLayers.clear();
                removeAllPending = false;
            }
            if (pendingRemoveLayers.size() > 0) {
                for (int i = pendingRemoveLayers.size() - 1; i >= 0; i--) {
                    Layer layer = (Layer) pendingRemoveLayers.get(i);
                    detachLayer(layer);
                    layer.releaseGL();
                    pendingRemoveLayers.remove(i);
                }
                pendingRemoveLayers.clear();
            }
        }
        synchronized (pendingAddLayers) {
            if (pendingAddLayers.size() > 0) {
                // initGL runs here on the run thread for layers whose creator is blocked in
                // waitForGLInit on another thread.
                for (int i = 0; i < pendingAddLayers.size(); i++) {
                    Layer layer = (Layer) pendingAddLayers.get(i);
                    layer.initGL();
                    attachLayer(layer);
                }
                pendingAddLayers.clear();
            }
        }
        // Order within a frame is the queued move or swap, then send-to-back, then bring-to-front.
        synchronized (layerLock) {
            if (pendingMove != null) {
                applyLayerMove(pendingMove);
                pendingMove = null;
            }
            if (bringToBackLayer != null) {
                moveLayerToBack(bringToBackLayer);
                bringToBackLayer = null;
            }
            if (bringToFrontLayer != null) {
                moveLayerToFront(bringToFrontLayer);
                bringToFrontLayer = null;
            }
        }

        synchronized (filterSwitchLock) {
            // The target and filter fields are reset together so a switch is applied exactly once.
            if (pendingSwitchType > 0 && switchTargetLayer != null) {
                if (pendingSwitchType == 1) {
                    switchTargetLayer.applyFilter(switchFilter);
                } else {
                    switchTargetLayer.applyFilterList(switchFilterList);
                }
                switchTargetLayer = null;
                pendingSwitchType = 0;
                switchFilterList = null;
                switchFilter = null;
            }
        }
    }

    /**
     * Releases GL objects for queued adds, queued removals and attached layers, emptying all three
     * lists; it takes none of the queue locks and is called only from run().
     */
    private void releaseLayers() {
        if (pendingAddLayers.size() > 0) {
            for (int i = pendingAddLayers.size() - 1; i >= 0; i--) {
                Layer layer = (Layer) pendingAddLayers.get(i);
                layer.releaseGL();
                pendingAddLayers.remove(i);
            }
            pendingAddLayers.clear();
        }
        if (pendingRemoveLayers.size() > 0) {
            for (int i = pendingRemoveLayers.size() - 1; i >= 0; i--) {
                Layer layer = (Layer) pendingRemoveLayers.get(i);
                layer.releaseGL();
                pendingRemoveLayers.remove(i);
            }
            pendingRemoveLayers.clear();
        }
        if (layers.size() > 0) {
            for (int i = layers.size() - 1; i >= 0; i--) {
                Layer layer = (Layer) layers.get(i);
                layer.releaseGL();
                layers.remove(i);
            }
            layers.clear();
        }
    }

    /**
     * Runs on the run thread after makeCurrent, because it ends with initGL on the main layer.
     */
    private void setupVideoLayer() {
        if ((mediaInfo.vRotateAngle == 90 || mediaInfo.vRotateAngle == 270) && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            videoWidth = mediaInfo.vCodecHeight;
            videoHeight = mediaInfo.vCodecWidth;
        } else {
            videoWidth = mediaInfo.vCodecWidth;
            videoHeight = mediaInfo.vCodecHeight;
        }

        if (startTimeUs > 0) {
            mainVideoLayer = new VideoLayer(context, sourcePath, startTimeUs, videoWidth, videoHeight, scaleWidth, scaleHeight, videoFilter, updateMode);
        } else {
            mainVideoLayer = new VideoLayer(context, sourcePath, 0, videoWidth, videoHeight, scaleWidth, scaleHeight, videoFilter, updateMode);
        }
        // Each time range goes to both the video layer and the main audio source so picture and
        // sound are retimed alike.
        if (stretchRanges != null) {
            Iterator it = stretchRanges.iterator();
            while (it.hasNext()) {
                TimeRange t = (TimeRange) it.next();
                mainVideoLayer.addTimeStretchForExecute(t.timeRate, t.startUs, t.endUs);
                if (mainAudioSource != null) {
                    mainAudioSource.addTimeStretch(t.startUs, t.endUs, t.timeRate);
                }
            }
        }
        if (freezeRanges != null) {
            Iterator it = freezeRanges.iterator();
            while (it.hasNext()) {
                TimeRange t = (TimeRange) it.next();
                mainVideoLayer.addTimeFreezeForExecute(t.startUs, t.endUs);
                if (mainAudioSource != null) {
                    mainAudioSource.addTimeFreeze(t.startUs, t.endUs);
                }
            }
        }
        if (repeatRanges != null) {
            Iterator it = repeatRanges.iterator();
            while (it.hasNext()) {
                TimeRange t = (TimeRange) it.next();
                mainVideoLayer.addTimeRepeatForExecute(t.startUs, t.endUs, t.loopCnt);
                if (mainAudioSource != null) {
                    mainAudioSource.addTimeRepeat(t.startUs, t.endUs, t.loopCnt);
                }
            }
        }
        mainVideoLayer.initGL();
        // Before Lollipop the frame size is not swapped; the layer is rotated instead, so a 90
        // degree source gets setRotate(270).
        if ((mediaInfo.vRotateAngle == 90 || mediaInfo.vRotateAngle == 270) && Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            mainVideoLayer.setRotate(360 - mediaInfo.vRotateAngle);
        }
    }

    /**
     * Pulls finished frames out of the encoder, flushing at the end of the main video; -2 reports
     * error -104 and ends the loop, and only positive values update lastPtsUs.
     */
    private void updatePts() {
        long pts = encoder.drainFrames(mainVideoLayer.isEnd());
        if (pts == -2L) {
            postError(-104);
            running = false;
        }
        if (pts > 0) {
            lastPtsUs = pts;
        }
    }

    /**
     * The encoder must be started before the AudioPad; the loop retries this until isEncodeStarted
     * turns true.
     */
    private void startAudio() throws Exception {
        encoder.startEncode();
        if (audioPad != null)
            audioPad.start();
    }

    private boolean isWaitingDecode() {
        return ((isPaused() || (isWaiting())));
    }

    private String tempVideoPath = null;
    private String tempAudioPath = null;

    /**
     * Only the main video layer's polled pts, when non-negative, sets pendingPts and ptsPending,
     * which decide whether a frame is rendered; MV and GIF layers just advance their frames.
     */
    private void prepareLayerFrames() {
        Iterator iterator = layers.iterator();
        while (iterator.hasNext()) {
            Layer l = (Layer) iterator.next();
            if (l instanceof VideoLayer) {
                VideoLayer layer = (VideoLayer) l;
                long pts = layer.pollFramePts();
                if (pts >= 0 && layer == mainVideoLayer) {
                    pendingPts = pts;
                    ptsPending = true;
                }
            }
            if (l instanceof MVLayer) {
                MVLayer layer = (MVLayer) l;
                layer.updateMVFrame();
            }
            if (l instanceof GifLayer) {
                GifLayer layer = (GifLayer) l;
                layer.updateGifFrame();
            }
        }
    }

    /**
     * Spins without sleeping until no VideoLayer reports isDecoding.
     */
    private void waitVideoLayers() {
        Iterator iterator = layers.iterator();
        while (iterator.hasNext()) {
            Layer l = (Layer) iterator.next();
            if (l instanceof VideoLayer) {
                VideoLayer layer = (VideoLayer) l;
                while (layer.isDecoding()) ;
            }
        }
    }

    /**
     * A paused pad or a pts the checker rejects leaves the frame unrendered; the caller still
     * clears ptsPending.
     */
    private void renderFrame() {
        if (isPaused()) {
            return;
        }
        if (ptsChecker.check(pendingPts) == false) {
            LSLog.w("WARNNING::  check video pts Error. ignore this frame");
            return;
        }
        long ptsUs = pendingPts;
        // Every layer and listener sees the new pts before anything is drawn.
        for (Layer l : (ArrayList<Layer>) layers) {
            l.updateFramePts(ptsUs);
        }
        handleFramePts(ptsUs);
        postFramePts(ptsUs);

        // If the shader setup fails, error -105 is posted and this frame is not encoded.
        if (LayerShader.buildLayer(0, 0, 0, 0, 2) == false) {
            postError(-105);
            return;
        }
        // Drawing holds the pad's monitor, the same one setUpdateMode takes.
        synchronized (this) {
            if(encoder!=null){
                Iterator iterator = layers.iterator();
                while (iterator.hasNext()) {
                    Layer l = (Layer) iterator.next();
                    l.prepareFrame();
                    l.draw();
                }
            }
        }
        LayerShader.destoryLayer();
        processFrame(ptsUs);

        // With a duration of 5,000,000, the frame at pts 5,000,000 or later is the last one
        // encoded.
        if (durationTimeUs > 0 && ptsUs >= durationTimeUs) {
            running = false;
        }

    }

    @Override
    public void run() {
        if (sourcePath == null || outputPath == null) {
            Log.e(LOG_TAG, "path is null! error");
            reportError();
            return;
        }

        frameRate = mediaInfo.vFrameRate;

        // A zero bitrate or codec size is treated as unreadable media.
        if (mediaInfo.vBitRate == 0 || mediaInfo.vCodecHeight == 0 || mediaInfo.vCodecWidth == 0) {
            Log.e(LOG_TAG, "video do MediaInfo is error");
            reportError();
            return;
        }

        try {
            // Rounded with EncodeUtil.alignSize before the encoder is set up with this size.
            if (needScale) {
                scaleWidth = EncodeUtil.alignSize(scaleWidth);
                scaleHeight = EncodeUtil.alignSize(scaleHeight);
            }

            runThread = (Thread.currentThread());

            if (forceEncode == true || encoderBitrate == 0) {
                encoderBitrate = EncodeUtil.suggestBitrate(scaleWidth * scaleHeight, encoderBitrate);
            }
            encoder = new FrameEncoder();
            encoder.init();
            // Without sub-audio the pad is not needed; the source's own audio, if any, is handled
            // by the copy-and-mux path instead.
            if (hasSubAudio == false && audioPad != null) {
                audioPad.release();
                audioPad = null;
            }
            if (this.audioPad != null || mediaInfo.isHaveAudio() == true) {
                // Encode video to a temp file; audio is extracted and merged afterwards.
                tempVideoPath = FileManager.newVideoTempPath();
                tempFiles.add(tempVideoPath);

                String sourceAudio = sourcePath;
                String tmpPath = FileManager.newAudioTempPath();
                tempFiles.add(tmpPath);

                final List<String> cmdList = new ArrayList<String>();
                cmdList.add("-i");
                cmdList.add(sourceAudio);

                // The extracted audio is cut to the same window: startTimeUs 2,000,000 gives "-ss
                // 2.0", and a duration of 3,000,000 gives "-t 3.0".
                if (startTimeUs > 0) {
                    cmdList.add("-ss");
                    cmdList.add(String.valueOf(startTimeUs / 1000000.0f));
                }
                if (durationTimeUs > 0) {
                    cmdList.add("-t");
                    cmdList.add(String.valueOf(durationTimeUs / 1000000.0f));
                }

                cmdList.add("-vn");
                cmdList.add("-acodec");
                cmdList.add("copy");
                cmdList.add("-y");
                cmdList.add(tmpPath);
                String[] cmd = new String[cmdList.size()];
                for (int i = 0; i < cmdList.size(); i++) {
                    cmd[i] = cmdList.get(i);
                }

                int ret = new BoxVideoEditor().executeVideoEditor(cmd);
                // If extraction fails, the untrimmed source file becomes the audio input for
                // muxing.
                convertedAudioPath = (ret == 0) ? tmpPath : sourceAudio;

                // The frame rate is truncated to an int, so 29.97 becomes 29.
                startSuccess = encoder.setup(scaleWidth,scaleHeight,encoderBitrate, (int) (mediaInfo.vFrameRate), tempVideoPath);
            } else {
                startSuccess = encoder.setup(scaleWidth,scaleHeight, encoderBitrate, (int) (mediaInfo.vFrameRate), outputPath);
            }
            // Setup failure posts no error code; startSuccess stays false and the signal lets
            // startDrawPad return it.
            if (startSuccess == false) {
                encoder.release();
                encoder = null;
                if (this.audioPad != null) {
                    audioPad.release();
                    audioPad = null;
                }
                notifySignal();
                return;
            }

            // Makes the encoder's GL context current on this thread; every later initGL, draw and
            // release here depends on it.
            encoder.makeCurrent();
            GLState.clearColor(0, 0, 0, 0);
            GLState.clear(GLES20.GL_COLOR_BUFFER_BIT);

            this.setupVideoLayer();
            if (audioPad != null) {
                tempAudioPath = FileManager.newAudioTempPath();
                tempFiles.add(tempAudioPath);
                AudioFileSource2 audiosource = new AudioFileSource2(tempAudioPath);
                audioPad.setAudioOutput(audiosource);
                // Limits the main audio to the same window as the video: start 2,000,000 plus
                // duration 3,000,000 ends it at 5,000,000.
                if (durationTimeUs > 0 && mainAudioSource != null) {
                    mainAudioSource.setEndTimeUs((startTimeUs + durationTimeUs));
                }
            }
            attachLayer(mainVideoLayer);

            // When paused or waiting at start, encoding and audio are deferred until the loop
            // first sees the pad active.
            if (isWaitingDecode() == false && encoder != null) {
                startAudio();
            }

            // running is set before the signal so startDrawPad's caller already sees the pad as
            // running.
            running = true;
            startSuccess = true;
            cancelled = false;
            notifySignal();

            EncodeUtil.setDrawSize(scaleWidth, scaleHeight);
            EncodeUtil.checkState();
            LayerShader.initLayer();
            lastPtsUs = 0;

            // Each pass waits for decoders, drains the encoder, and polls frames; a frame is
            // rendered only when the main layer both supplied a pts and has a new frame, with
            // draining before and after the render.
            while (mainVideoLayer.isEnd() == false && running == true) {
                if (isWaitingDecode() == false) {
                    if (encoder != null && encoder.isEncodeStarted() == false) {
                        startAudio();
                    }
                    waitVideoLayers();
                    updatePts();
                    prepareLayerFrames();
                    if (this.ptsPending) {
                        boolean updated = false;
                        if (mainVideoLayer != null) {
                            updated = mainVideoLayer.isFrameAvailable();
                            mainVideoLayer.clearFrameAvailable();
                        }
                        if (updated) {
                            updatePts();
                            updateLayers();
                            renderFrame();
                            updatePts();
                            this.ptsPending = false;
                        } else {
                            updatePts();
                        }
                    } else {
                        updatePts();
                    }
                }
                // Queued changes are applied on every pass, even while paused, so callers blocked
                // in waitForGLInit are released.
                onLoopIteration();
                applyPendingChanges();
            }

            LayerShader.releaseLayer();
            if (encoder != null) {
                // The encoder's final pts after flushing replaces lastPtsUs when positive, so the
                // merge trims to the last encoded frame.
                long ptsTail = encoder.stopEncode();
                if (ptsTail > 0) {
                    lastPtsUs = ptsTail;
                }
            }
            releaseLayers();
            if (encoder != null) {
                encoder.release();
                encoder = null;
            }
            // Cancelling drops the mixed audio; otherwise the pad finishes writing its samples
            // before the temp video and temp audio are merged into outputPath.
            if (audioPad != null && mainAudioSource != null) {
                if (cancelled) {
                    audioPad.release();
                    audioPad = null;
                } else {
                    audioPad.joinSampleEnd();
                    combineVideoAudio(tempVideoPath, tempAudioPath, outputPath);
                }
            }
            // Reached when no AudioPad was used but the source had audio: the extracted track is
            // muxed with the temp video.
            if ((audioPad == null) && mediaInfo.isHaveAudio() == true && convertedAudioPath != null) {
                muxAudioVideo(tempVideoPath, convertedAudioPath, outputPath);
                FileManager.deleteFile(convertedAudioPath);
            }

            if (audioPad != null) {
                audioPad.release();
                audioPad = null;
            }
            // The final signal releases a caller in stopDrawPad, cancelDrawPad or releaseDrawPad;
            // postCompleted fires only when not cancelled.
            running = false;
            onThreadEnd();
            if (!cancelled) {
                postCompleted();
            }
            cancelled = false;
            notifySignal();
        } catch (Exception e) {
            Log.e(LOG_TAG, "DrawPad run is error!!!");
            LayerShader.releaseLayer();
            this.releaseLayers();
            if (encoder != null) {
                encoder.release();
                encoder = null;
            }
            if (this.audioPad != null) {
                audioPad.release();
                audioPad = null;
            }
            running = false;
            e.printStackTrace();
            this.reportError();
        }
    }

    public VideoLayer getMainVideoLayer() {
        return mainVideoLayer;
    }

    /**
     * Blocks the caller until run() finishes setup or fails; if already running, it returns the
     * current startSuccess without starting another thread.
     */
    @Override
    public boolean startDrawPad() {
        if (running == false) {
            setActive(true);
            // A signal left over from an earlier run must not release this wait.
            signaled = false;
            new Thread(this).start();
            waitSignal();
        }
        return startSuccess;
    }

    public boolean startDrawPad(boolean canCache) {
        setCanCache(canCache);
        return this.startDrawPad();
    }

    @Override
    public void release() {
        // Leaves cancelled unchanged, so whatever it was last set to decides whether the output is
        // merged.
        if (running == true) {
            running = false;
            waitSignal();
        }
        running = false;
    }

    /**
     * Ends the loop with cancelled false, so the output is finished and postCompleted fires before
     * this returns.
     */
    @Override
    public void stopDrawPad() {
        if (running == true) {
            setActive(false);
            running = false;
            cancelled = false;
            waitSignal();
        }
        drawing = false;
        running = false;
    }

    /**
     * Same as stopDrawPad, but with cancelled true, so the merge and postCompleted are skipped.
     */
    public void cancelDrawPad() {
        if (running == true) {
            setActive(false);
            running = false;
            cancelled = true;
            waitSignal();
        }
        drawing = false;
        running = false;
    }

    @Override
    public void releaseDrawPad() {
        if (running == true) {
            setActive(false);
            running = false;
            cancelled = true;
            waitSignal();
        }
        drawing = false;
        running = false;
    }

    /**
     * Only before running; the source's own audio is still copied into the output by the mux step
     * if present.
     */
    public void setIngoreAudio() {
        if (audioPad != null && isRunning() == false) {
            audioPad.release();
            audioPad = null;
        }
    }

    @Override
    protected final void drawLayers() {
        Iterator iterator = layers.iterator();
        while (iterator.hasNext()) {
            Layer l = (Layer) iterator.next();
            l.beginDraw();
            l.draw();
            l.endDraw();
        }
    }

    public AudioSource getMainAudioSource() {
        return this.mainAudioSource;
    }

    @Override
    public void removeAllLayer() {
        synchronized (pendingRemoveLayers) {
            removeAllPending = true;
        }
    }

    @Override
    public void removeLayer(Layer l) {

        // The layer is marked removed at once, while its GL release waits for the run thread.
        if (l != null) {
            l.markRemoved();
            synchronized (pendingRemoveLayers) {
                pendingRemoveLayers.add(l);
            }
        }
    }

    /**
     * Works only while running and returns null otherwise or if the file's media info cannot be
     * prepared. Off the run thread it queues the layer and blocks until the loop initialises it.
     */
    public VideoLayer addVideoLayer2(String filePath, LanSongFilter filter) {
        final BoxMediaInfo info = new BoxMediaInfo(filePath, false);
        if (running == true) {
            if (info.prepare()) {
                int width = 0;
                int height = 0;
                if ((info.vRotateAngle == 90 || info.vRotateAngle == 270) && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    width = info.vCodecHeight;
                    height = info.vCodecWidth;
                } else {
                    width = info.vCodecWidth;
                    height = info.vCodecHeight;
                }

                VideoLayer cl = new VideoLayer(filePath, width, height, scaleWidth, scaleHeight, filter, updateMode);
                if (this.isRunThread()) {
                    cl.initGL();
                    attachLayer(cl);
                } else {
                    synchronized (pendingAddLayers) {
                        pendingAddLayers.add(cl);
                    }
                    cl.waitForGLInit();
                }
                // Before Lollipop the layer is rotated by the stream's own angle, unlike the main
                // layer, which uses 360 minus the angle.
                if ((info.vRotateAngle == 90 || info.vRotateAngle == 270) && Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    if (info.vRotateAngle == 90) {
                        cl.setRotate(90);
                    } else if (info.vRotateAngle == 270) {
                        cl.setRotate(270);
                    }
                }
                // The file's audio is mixed in as sub-audio; it is added only if the AudioPad
                // still exists.
                if (info.isHaveAudio() == true) {
                    addSubAudio(filePath);
                }
                return cl;
            }
        }
        return null;

    }

    @Override
    public CanvasLayer addCanvasLayer() {
        CanvasLayer cl = new CanvasLayer(scaleWidth, scaleHeight, null, updateMode);
        if (this.isRunThread()) {
            cl.initGL();
            attachLayer(cl);
        } else {
            synchronized (pendingAddLayers) {
                pendingAddLayers.add(cl);
            }
            cl.waitForGLInit();
        }
        return cl;
    }

    @Override
    public DataLayer addDataLayer(int width, int height) {
        // Data of the given width and height is laid out against the pad's scale size.
        DataLayer cl = new DataLayer(width,height,scaleWidth, scaleHeight, null, updateMode);
        if (this.isRunThread()) {
            cl.initGL();
            attachLayer(cl);
        } else {
            synchronized (pendingAddLayers) {
                pendingAddLayers.add(cl);
            }
            cl.waitForGLInit();
        }
        return cl;
    }
    public YUVLayer addYUVLayer(int width, int height) {
        YUVLayer cl = new YUVLayer(this.context, width, height, scaleWidth, scaleHeight, null, updateMode);

        if (this.isRunThread()) {
            cl.initGL();
            attachLayer(cl);
        } else {
            synchronized (pendingAddLayers) {
                pendingAddLayers.add(cl);
            }
            cl.waitForGLInit();
        }
        return cl;
    }


    /**
     * The third constructor argument is fixed to true and the left-right alpha flag to false.
     */
    public MVLayer addMVLayer(String videoFilePath, String alphaFilePath) {
        MVLayer layer = new MVLayer(videoFilePath, alphaFilePath, true,false, scaleWidth, scaleHeight, updateMode);
        if (this.isRunThread()) {
            layer.initGL();
            attachLayer(layer);
        } else {
            synchronized (pendingAddLayers) {
                pendingAddLayers.add(layer);
            }
            layer.waitForGLInit();
        }
        return layer;
    }

    public MVLayer addMVLayer(String videoFilePath, String alphaFilePath, boolean mvAlphaLeftRight) {
        MVLayer layer = new MVLayer(videoFilePath, alphaFilePath, true,mvAlphaLeftRight, scaleWidth, scaleHeight, updateMode);
        if (this.isRunThread()) {
            layer.initGL();
            attachLayer(layer);
        } else {
            synchronized (pendingAddLayers) {
                pendingAddLayers.add(layer);
            }
            layer.waitForGLInit();
        }
        return layer;
    }

    @Override
    public BitmapLayer addBitmapLayer(Bitmap bitmap, LanSongFilter filter) {
        BitmapLayer layer = new BitmapLayer(bitmap, scaleWidth, scaleHeight, filter, updateMode);
        if (this.isRunThread()) {
            layer.initGL();
            attachLayer(layer);
        } else {
            synchronized (pendingAddLayers) {
                pendingAddLayers.add(layer);
            }
            layer.waitForGLInit();
        }
        return layer;
    }

    public boolean isRunning() {
        return running;
    }

    public void setEncoderBitrate(int bitrate) {
        encoderBitrate = bitrate;
    }

    /**
     * Non-positive values are ignored; the main audio source was already built with the start time
     * given to the constructor.
     */
    public void setStartTimeUs(long time) {
        if (time > 0) {
            startTimeUs = time;
        }
    }

    /**
     * The duration must fit in the rest of the video: vDuration 10 s with startTimeUs 2,000,000
     * allows at most 8,000,000; anything larger or non-positive is ignored.
     */
    public void setDurationTimeUs(long duration) {

        if (duration > 0 && duration <= ((mediaInfo.vDuration * 1000000.0f) - startTimeUs)) {
            durationTimeUs = duration;
        }
    }

    /**
     * Set by prepareLayerFrames from the main layer and cleared by run() after each render
     * attempt.
     */
    private boolean ptsPending = false;
    private long pendingPts = -1;


    /**
     * Passed to every layer this pad creates.
     */
    private DrawPadUpdateMode updateMode = DrawPadUpdateMode.ALL_VIDEO_READY;

    /**
     * Read only when setupVideoLayer builds the main layer, so it must be set before start.
     */
    public void setVideoFilter(LanSongFilter videofilter) {
        this.videoFilter = videofilter;
    }

    public GifLayer addGifLayer(String bgAni) {
        GifLayer layer = new GifLayer(bgAni, scaleWidth, scaleHeight, null, updateMode);
        if (this.isRunThread()) {
            layer.initGL();
            attachLayer(layer);
        } else {
            synchronized (pendingAddLayers) {
                pendingAddLayers.add(layer);
            }
            layer.waitForGLInit();
        }
        return layer;
    }

    public GifLayer addGifLayer(int resid) {
        GifLayer layer = new GifLayer(this.context, resid, scaleWidth, scaleHeight, null, updateMode);
        if (this.isRunThread()) {
            layer.initGL();
            attachLayer(layer);
        } else {
            synchronized (pendingAddLayers) {
                pendingAddLayers.add(layer);
            }
            layer.waitForGLInit();
        }

        return layer;
    }

    /**
     * Read once by setupVideoLayer when run starts, so ranges added later have no effect on that
     * run.
     */
    private List stretchRanges = new ArrayList();
    private List freezeRanges = new ArrayList();
    private List repeatRanges = new ArrayList();

    public void addTimeStretch(float speed, long startUs, long endUs) {

        // Ranges are kept only when endUs is positive and greater than startUs.
        if (endUs > 0 && endUs > startUs) {
            stretchRanges.add(new TimeRange(startUs, endUs, speed));
        }
    }

    public void addTimeStretch(List ranges) {
        // Replaces every range added so far with the given list object itself.
        stretchRanges = ranges;
    }

    public void addTimeFreeze(long startUs, long endUs) {
        // Freeze ranges are stored without checking their bounds.
        freezeRanges.add(new TimeRange(startUs, endUs));
    }

    public void addTimeFreeze(List ranges) {
        freezeRanges = ranges;
    }

    public void addTimeRepeat(long startUs, long endUs, int cnt) {
        // Stored without checking; cnt goes to both the video layer and the main audio source as
        // the loop count.
        repeatRanges.add(new TimeRange(startUs, endUs, cnt));
    }

    public void addTimeRepeat(List ranges) {
        repeatRanges = ranges;
    }
}
