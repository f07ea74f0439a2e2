// Stand-in for the video SDK's DrawPadPictureExecute: an off-screen pad that turns the pictures
// added as bitmap layers into an MP4 clip of the given length, size and frame rate (Debian's
// ffmpeg). It ends by itself; progress, completion and errors arrive on the main thread.
package com.lansosdk.videoeditor;

import android.content.Context;

import com.lansosdk.box.BoxVideoEditor;
import com.lansosdk.box.DrawPad;
import com.lansosdk.box.PadEncoder;

import java.util.List;

public class DrawPadPictureExecute extends DrawPad {
    private final long durationUs;
    private final int fps;
    private final int bitrate;
    private final String outPath;
    private volatile boolean recordPaused;
    private boolean launched;

    public DrawPadPictureExecute(Context context, int width, int height, int durationMs, int fps,
                                 int bitrate, String outPath) {
        super(context, width, height);
        this.durationUs = durationMs * 1000L;
        this.fps = fps;
        this.bitrate = bitrate;
        this.outPath = outPath;
    }

    /** No frames are written until resumeRecord(). */
    public void pauseRecord() {
        recordPaused = true;
    }

    public void resumeRecord() {
        recordPaused = false;
        launchLater();
    }

    /**
     * Starts the pad. Encoding begins once the caller's current main-thread work is done (so the
     * layers it adds right after are in the clip) and recording is not paused.
     */
    @Override
    public boolean startDrawPad() {
        if (running || padWidth <= 0 || padHeight <= 0 || outPath == null) {
            return false;
        }
        super.startDrawPad();
        launched = false;
        launchLater();
        return true;
    }

    private void launchLater() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                launch();
            }
        });
    }

    private synchronized void launch() {
        if (!running || recordPaused || launched) {
            return;
        }
        launched = true;
        final List<PadEncoder.Item> items = takeTimeline();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = PadEncoder.encode(items, padWidth, padHeight, padWidth, padHeight, fps, bitrate,
                        durationUs, outPath, new BoxVideoEditor.OnProgress() {
                            @Override
                            public void onProgress(long timeUs) {
                                notifyProgress(Math.min(timeUs, durationUs));
                            }
                        });
                running = false;
                if (ok) {
                    notifyCompleted();
                } else {
                    notifyError(-1);
                }
            }
        }, "DrawPadPictureExecute").start();
    }
}
