// Stand-in for the video SDK's DrawPadConcatVideo: joins the clips in the order added into one MP4
// of the pad size (each fitted and centred on black, sound kept, silence for clips without sound)
// with Debian's ffmpeg. start() returns at once; listeners are called on the main thread.
package com.lansosdk.videoeditor;

import android.content.Context;

import com.lansosdk.box.BoxVideoEditor;
import com.lansosdk.box.DrawPad;
import com.lansosdk.box.LSOVideoBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DrawPadConcatVideo extends DrawPad {
    private final String outPath;
    private final List<LSOVideoBody> videos = new ArrayList<>();

    public DrawPadConcatVideo(Context context, int width, int height, String outPath) {
        super(context, width, height);
        this.outPath = outPath;
    }

    public void addVideo(LSOVideoBody video) {
        if (video != null) {
            videos.add(video);
        }
    }

    /** Starts joining in the background; false when there is nothing to join. */
    public boolean start() {
        if (running || videos.isEmpty() || outPath == null) {
            return false;
        }
        super.startDrawPad();
        final List<String> args = buildArgs(new ArrayList<>(videos));
        long total = 0;
        for (LSOVideoBody v : videos) {
            total += (long) (v.vDurationS * 1000000L);
        }
        final long totalUs = total;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = BoxVideoEditor.executeVideoEditor(args.toArray(new String[0]),
                        new BoxVideoEditor.OnProgress() {
                            @Override
                            public void onProgress(long timeUs) {
                                notifyProgress(Math.min(timeUs, totalUs));
                            }
                        });
                running = false;
                if (code == 0 && new File(outPath).length() > 0) {
                    notifyCompleted();
                } else {
                    notifyError(-1);
                }
            }
        }, "DrawPadConcatVideo").start();
        return true;
    }

    @Override
    public boolean startDrawPad() {
        return start();
    }

    private List<String> buildArgs(List<LSOVideoBody> clips) {
        int w = Math.max(2, padWidth & ~1);
        int h = Math.max(2, padHeight & ~1);
        float fps = 0;
        boolean anyAudio = false;
        for (LSOVideoBody v : clips) {
            fps = Math.max(fps, v.frameRate);
            anyAudio |= v.hasAudio;
        }
        if (fps <= 0 || fps > 60) {
            fps = 25;
        }
        List<String> args = new ArrayList<>();
        StringBuilder graph = new StringBuilder();
        StringBuilder concat = new StringBuilder();
        for (int i = 0; i < clips.size(); i++) {
            LSOVideoBody v = clips.get(i);
            args.add("-i");
            args.add(v.videoPath);
            String dur = String.format(Locale.US, "%.3f", v.vDurationS);
            graph.append(String.format(Locale.US,
                    "[%d:v:0]scale=%d:%d:force_original_aspect_ratio=decrease,pad=%d:%d:(ow-iw)/2:(oh-ih)/2:black,"
                            + "setsar=1,fps=%.3f,format=yuv420p,trim=duration=%s,setpts=PTS-STARTPTS[v%d];",
                    i, w, h, w, h, fps, dur, i));
            concat.append("[v").append(i).append(']');
            if (anyAudio) {
                if (v.hasAudio) {
                    graph.append(String.format(Locale.US,
                            "[%d:a:0]aresample=44100,aformat=sample_fmts=fltp:channel_layouts=stereo,"
                                    + "apad,atrim=duration=%s,asetpts=PTS-STARTPTS[a%d];", i, dur, i));
                } else {
                    graph.append(String.format(Locale.US,
                            "anullsrc=r=44100:cl=stereo,atrim=duration=%s,aformat=sample_fmts=fltp[a%d];", dur, i));
                }
                concat.append("[a").append(i).append(']');
            }
        }
        graph.append(concat).append("concat=n=").append(clips.size()).append(":v=1:a=").append(anyAudio ? 1 : 0)
                .append("[outv]").append(anyAudio ? "[outa]" : "");
        args.add("-filter_complex");
        args.add(graph.toString());
        args.add("-map");
        args.add("[outv]");
        if (anyAudio) {
            args.add("-map");
            args.add("[outa]");
            args.add("-c:a");
            args.add("aac");
        }
        args.add("-c:v");
        args.add("libx264");
        args.add("-preset");
        args.add("veryfast");
        args.add("-pix_fmt");
        args.add("yuv420p");
        args.add("-movflags");
        args.add("+faststart");
        args.add(outPath);
        return args;
    }
}
