/*
 * Records microphone audio to a file and hands it to speech recognition. The Builder sets the
 * folder and file name, init creates the folder and reads the minimum buffer size, and start opens
 * the file and AudioRecord and then runs record on its own thread. That thread writes every read
 * to the file and posts a volume to the main thread. stopAli clears recording; if the thread is
 * still running, the listener is parked in stopListener, and finishRecord passes it to
 * AsrAliHelper after the file is closed. running and stopListener are guarded by the lock on this,
 * and recording is volatile so the record thread sees the stop.
 */
package com.torvatec.xiaoshihuoban.Utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音：16 kHz 单声道 16 位 PCM，写入 fileRoot/fileName
 */
public class AudioRecordHelper {

    private static final String TAG = "AudioRecordHelper";

    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private final String fileRoot;
    private final String fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private int minBufferSize;
    /**
     * Read by the record thread and the main-thread volume posts, and cleared by stopAli to end
     * the read loop.
     */
    private volatile boolean recording;
    // True from start() until the record thread has closed the file.
    private boolean running;
    /**
     * Listener of a stopAli call that came while the record thread was still writing; finishRecord
     * takes it over.
     */
    private AsrAliHelper.AsrAliListener stopListener;

    private AudioRecordHelper(Builder builder) {
        this.fileRoot = builder.fileRoot;
        this.fileName = builder.fileName;
    }

    public void init() {
        File root = new File(fileRoot);
        if (!root.exists()) {
            root.mkdirs();
        }
        // If init() is never called this stays 0, and start sizes the buffer from the read size
        // alone.
        minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
    }

    /**
     * Starts recording into fileRoot/fileName (the file is emptied first). frame is the number of
     * reads per second; each read's volume goes to the listener on the main thread.
     */
    public void start(AddVolumeListener listener, int frame) {
        synchronized (this) {
            // A second start while one is running is ignored, so only one thread writes the file.
            if (running) {
                return;
            }
            running = true;
            stopListener = null;
        }
        // Bytes per read are 32000 bytes per second divided by the reads per second. frame 10
        // gives 3200 bytes (100 ms), and frame 0 or negative is treated as 10.
        int readSize = SAMPLE_RATE * 2 / (frame > 0 ? frame : 10);
        // Keeps whole 16-bit samples in each read. frame 7 gives 4571, which becomes 4570.
        readSize -= readSize % 2;
        AudioRecord audioRecord = null;
        FileOutputStream out = null;
        try {
            File root = new File(fileRoot);
            if (!root.exists()) {
                root.mkdirs();
            }
            out = new FileOutputStream(new File(root, fileName));
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING,
                    Math.max(minBufferSize, readSize * 2));
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            audioRecord.startRecording();
        } catch (Exception e) {
            LogUtil.e(TAG, "start record failed: " + e.getMessage());
            closeQuietly(out);
            if (audioRecord != null) {
                audioRecord.release();
            }
            // Clears running and forwards any stopAli that arrived meanwhile, so a failed start
            // still reaches recognition.
            finishRecord();
            return;
        }
        // Set only after recording has started, just before the thread that checks it is launched.
        recording = true;
        final AudioRecord record = audioRecord;
        final FileOutputStream output = out;
        final int size = readSize;
        new Thread(() -> record(record, output, size, listener), "AudioRecordHelper").start();
    }

    private void record(AudioRecord audioRecord, FileOutputStream out, int readSize, AddVolumeListener listener) {
        byte[] buffer = new byte[readSize];
        try {
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // A read of zero or a negative error code writes nothing; the loop waits 10 ms and
                // tries again until recording is cleared.
                if (read <= 0) {
                    if (read < 0) {
                        LogUtil.e(TAG, "read error: " + read);
                    }
                    Thread.sleep(10);
                    continue;
                }
                out.write(buffer, 0, read);
                if (listener != null) {
                    final double volume = volume(buffer, read);
                    mainHandler.post(() -> {
                        // Checked again on the main thread, so no volume arrives after stopAli.
                        if (recording) {
                            listener.addVolume(volume);
                        }
                    });
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "record failed: " + e.getMessage());
        } finally {
            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
                LogUtil.e(TAG, "stop failed: " + e.getMessage());
            }
            // The recorder is released and the file closed before finishRecord, so recognition
            // reads a complete file.
            audioRecord.release();
            closeQuietly(out);
            finishRecord();
        }
    }

    /**
     * Recording ended (stopped, failed or never started): a pending stopAli now goes on to
     * recognition.
     */
    private void finishRecord() {
        AsrAliHelper.AsrAliListener listener;
        synchronized (this) {
            running = false;
            listener = stopListener;
            stopListener = null;
        }
        if (listener != null) {
            recognize(listener);
        }
    }

    /**
     * Stops recording; once the record thread has closed the file, the file goes to
     * AsrAliHelper, which calls the listener off the UI thread. The hand-over is posted to the main
     * thread, so recognition starts only after the caller's current UI work has finished.
     */
    public void stopAli(AsrAliHelper.AsrAliListener listener) {
        synchronized (this) {
            // Set inside the lock so that running and stopListener are judged together with the
            // stop, and a finishing thread cannot miss the parked listener.
            recording = false;
            if (running) {
                stopListener = listener;
                return;
            }
        }
        // Not recording, whether never started or already finished: recognition starts at once on
        // the file as it stands.
        recognize(listener);
    }

    private void recognize(AsrAliHelper.AsrAliListener listener) {
        final String path = new File(fileRoot, fileName).getAbsolutePath();
        mainHandler.post(() -> AsrAliHelper.recognizePcm(path, listener));
    }

    /**
     * Loudness of 16-bit little-endian samples: 20 * log10(RMS), 0 for silence (about 90 at full
     * scale).
     */
    private static double volume(byte[] buffer, int length) {
        int samples = length / 2;
        if (samples == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            // Joins the low byte, masked to 0..255, with the sign-extended high byte to form one
            // little-endian sample. An odd trailing byte is ignored.
            short sample = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        double rms = Math.sqrt(sum / samples);
        // Full scale 32767 gives 20 * log10(32767), about 90.3. An RMS of 1 or less returns 0, so
        // log10 never sees 0.
        return rms > 1 ? 20 * Math.log10(rms) : 0;
    }

    private static void closeQuietly(FileOutputStream out) {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException e) {
            LogUtil.e(TAG, "close failed: " + e.getMessage());
        }
    }

    public interface AddVolumeListener {
        void addVolume(double volume);
    }

    public static class Builder {
        private String fileRoot;
        private String fileName;

        public Builder() {
        }

        public Builder setFileRoot(String fileRoot) {
            this.fileRoot = fileRoot;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public AudioRecordHelper build() {
            return new AudioRecordHelper(this);
        }
    }
}
