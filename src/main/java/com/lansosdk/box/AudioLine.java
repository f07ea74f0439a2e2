/*
 * Encodes pushed PCM audio frames into an m4a file through an AacEncoder. prepare creates the temp
 * output path, configures and starts the encoder and creates an AudioWriterThread for this line.
 * start launches that thread and sets recording, and pushAudioData takes only frames of exactly
 * frameSize bytes, copies them into dataQueue and advances a frame-count clock. stop clears
 * recording, releases the encoder, joins the writer thread and returns the path if the file
 * exists.
 */
package com.lansosdk.box;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 音频单线
 */

public class AudioLine {
    private static final String logTag = LSLog.TAG;

    private final Object ptsLock = new Object();
    protected long startTimeUs = -1;

    private Semaphore stopSemaphore = new Semaphore(1);

    volatile AtomicBoolean recording = new AtomicBoolean(false);

    LinkedBlockingQueue dataQueue = new LinkedBlockingQueue();
    
    private AudioWriterThread writerThread = null;

    private long baseNanoTime;
    private long sampleCount = 0;

    AacEncoder encoder;
    private String outputPath;

    private boolean prepared = false;

    private int sampleRate = 44100;
    private int bitRate = 64 * 1000;
    private int channels = 2;
    /**
     * Bytes in one frame of 1024 16-bit samples per channel: 4096 for stereo, 2048 otherwise.
     */
    final private int frameSize;
    /**
     * Nanoseconds covered by one 1024-sample frame, set in prepare.
     */
    private float frameDurationNs;

    /**
     * Time covered by all frames pushed so far, frameDurationNs times sampleCount.
     */
    private long currentPtsOffset = 0;

    private onAudioLineStartedListener startedListener = null;

    /**
     * 构造函数
     * 
     * @param channelCount 声道(1:单声道, 2:立体)
     * @param sampleRate ACC采样率(44100)
     * @param bitRate 码率(比如 : 64*1000)
     */
    public AudioLine(int channelCount, int sampleRate, int bitRate) {
        // Only channelCount 2 selects the stereo size; any other value uses the mono size.
        this.frameSize = (channelCount == 2) ? 1024 * 2 * 2 : 1024 * 2;
        this.channels = channelCount;
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;

    }

    protected final String getOutputPath() {
        return outputPath;
    }

    protected final void resetSampleCount() {
        this.sampleCount = 0;
    }

    protected final void markNanoTime() {
        this.baseNanoTime = System.nanoTime();
    }

    public int getBitRate() {
        return bitRate;
    }

    public int getChannels() {
        return channels;
    }

    /**
     * 检测当前的AAC录制时间(以ns为单位)
     * 
     * @return AAC当前的pts
     */
    public long getCurrentPTSNS() {
        synchronized (ptsLock) {
            // 0 until the first frame is pushed, and again after start or stop resets the count.
            if (sampleCount == 0) {
                return 0;
            }
            final long delta = System.nanoTime() - baseNanoTime;
            Log.i(logTag, "delta is---->" + delta);
            // Frame-count time plus time since the last push. Example at 44100 Hz: after 10 frames
            // and 5 ms, 232,199,546 + 5,000,000 ns.
            return delta + currentPtsOffset;
        }
    }

    /**
     * 检测当前的编码数组大小(以byte为单位)
     * 
     * @return 编码数组的大小(byte)
     */
    public int getFrameSize() {
        return frameSize;
    }

    /**
     * 检测当前的AAC采样率(Hz)
     * 
     * @return AAC的采样率(HZ)
     */
    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * 当前音频是否在录制中
     * 
     * @return true表示录制中, false表示没有在录制
     */
    public boolean isRecording() {
        return recording.get();
    }

    /**
     * 准备录制
     */
    public void prepare() {
        synchronized (this) {
            // Repeated calls do nothing until stop clears prepared.
            if (!prepared) {
                outputPath = FileManager.createTempPath("m4a");
                encoder = new AacEncoder();
                encoder.configure(sampleRate, channels, bitRate, outputPath);
                encoder.start();
                prepared = true;
                Log.i(logTag, "save m4a file is:" + outputPath);

                // Example: 44100 Hz gives 1024 / 44.1 * 1,000,000 ≈ 23,219,955 ns, about 23.2 ms.
                frameDurationNs = 1024 / ((float) sampleRate / 1000) * 1000 * 1000;

                writerThread = new AudioWriterThread(this);
            }

        }
    }

    public void pushAudioData(byte[] audioBuffer) {

        if (startTimeUs == -1) {
            // Set on the first call even while not recording, and never reset here.
            startTimeUs = System.currentTimeMillis() * 1000;
        }

        // Frames of any other size are dropped without notice.
        if (!isRecording() || audioBuffer == null || audioBuffer.length != frameSize) {
            return;
        }
        final long now = System.currentTimeMillis();
        // 根据录制的帧数计算时间.
        synchronized (ptsLock) {
            sampleCount++;
            currentPtsOffset = (long) (frameDurationNs * sampleCount);
            baseNanoTime = System.nanoTime();
        }

        //使用队列.
        final byte[] newData = new byte[audioBuffer.length];
        System.arraycopy(audioBuffer, 0, newData, 0, audioBuffer.length);
        dataQueue.add(new TimedAudioFrame(now, newData));
    }

    /**
     * 释放录制音频 <br>
     * 释放后, 直到下次 prepare/start为止,才能再次录制音频
     */
    public void release() {
        // Stops, which also releases an encoder that was prepared but never started, then forgets
        // the output path.
        stop();
        outputPath = null;
    }

    /**
     * 设置音频录制开始后的监听.
     * 
     * @param listener onAudioLineStartedListener
     */
    public void setOnAudioLineStartedListener(onAudioLineStartedListener listener) {
        this.startedListener = listener;
    }

    /**
     * 录制开始
     */
    public void start() {
        if (!prepared) {
            prepare();
        }

        if (!recording.get()) {
            // Starting the same Thread object twice throws IllegalThreadStateException.
            writerThread.start();
            recording.set(true);
            sampleCount = 0;

            if (startedListener != null) {
                // Called on the caller's thread, after recording is set.
                startedListener.onStarted(this);
            }
        }
    }

    /**
     * 录制停止
     * 
     * @return m4a的目标路径
     */
    public String stop() {
        if (recording.get()) {
            try {
                recording.set(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                stopSemaphore.release();
            }
        }

        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
            // The next start prepares a new encoder and writer thread.
            prepared = false;
        }

        sampleCount = 0;
        if (writerThread != null) {
            try {
                // Blocks with no timeout until the writer thread ends; for a thread never started,
                // join returns at once.
                writerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Null when no file was written, or after release cleared the path.
        return FileManager.fileExists(outputPath) ? outputPath : null;
    }

}
