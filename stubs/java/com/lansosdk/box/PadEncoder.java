// Part of the video SDK stand-in (the pads' encoder): writes what a pad showed as an MP4 with
// Debian's ffmpeg. Each item is a bitmap (its pixels) or a video file drawn at its size and centre
// from startUs to endUs over a black pad; the pad geometry is scaled to the output size.
package com.lansosdk.box;

import android.graphics.Bitmap;

import com.lansosdk.videoeditor.LanSongFileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PadEncoder {

    /** One layer on the pad's timeline. */
    public static class Item {
        int[] pixels;
        int bitmapWidth, bitmapHeight;
        String videoPath;
        float centerX, centerY, drawWidth, drawHeight;
        public final long startUs;
        long endUs = -1;

        public Item(Layer layer, Bitmap bitmap, String videoPath, long startUs) {
            if (bitmap != null) {
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();
                pixels = new int[bitmapWidth * bitmapHeight];
                bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
            }
            this.videoPath = videoPath;
            this.startUs = startUs;
            takeGeometry(layer);
        }

        /** Copies the layer's current drawn size and centre. */
        public void takeGeometry(Layer layer) {
            centerX = layer.getPositionX();
            centerY = layer.getPositionY();
            drawWidth = layer.getDrawWidth();
            drawHeight = layer.getDrawHeight();
        }

        private Item(Item other) {
            pixels = other.pixels;
            bitmapWidth = other.bitmapWidth;
            bitmapHeight = other.bitmapHeight;
            videoPath = other.videoPath;
            centerX = other.centerX;
            centerY = other.centerY;
            drawWidth = other.drawWidth;
            drawHeight = other.drawHeight;
            startUs = other.startUs;
            endUs = other.endUs;
        }

        public Item copy() {
            return new Item(this);
        }

        public void end(long endUs) {
            this.endUs = endUs;
        }
    }

    private static int even(double v) {
        int i = (int) Math.round(v);
        return Math.max(2, i - (i & 1));
    }

    private static String seconds(long us) {
        return String.format(Locale.US, "%.3f", us / 1000000.0);
    }

    /**
     * Encodes the items over durationUs into out. Returns true when out holds the video.
     */
    public static boolean encode(List<Item> items, int padWidth, int padHeight, int outWidth, int outHeight,
                                 int fps, int bitrate, long durationUs, String out,
                                 BoxVideoEditor.OnProgress progress) {
        if (out == null || outWidth <= 0 || outHeight <= 0) {
            return false;
        }
        if (fps <= 0) {
            fps = 25;
        }
        durationUs = Math.max(durationUs, 1000000L / fps);
        int ow = even(outWidth);
        int oh = even(outHeight);
        float sx = padWidth > 0 ? ow / (float) padWidth : 1f;
        float sy = padHeight > 0 ? oh / (float) padHeight : 1f;
        String total = seconds(durationUs);

        List<String> args = new ArrayList<>();
        List<File> rawFiles = new ArrayList<>();
        args.add("-f");
        args.add("lavfi");
        args.add("-i");
        args.add("color=c=black:s=" + ow + "x" + oh + ":r=" + fps + ":d=" + total);
        StringBuilder graph = new StringBuilder();
        String last = "0:v";
        int input = 1;
        try {
            for (Item item : items) {
                if (item.drawWidth < 1 || item.drawHeight < 1 || (item.pixels == null && item.videoPath == null)) {
                    continue;
                }
                if (item.pixels != null) {
                    File raw = new File(LanSongFileUtil.createFileInBox(".bgra"));
                    rawFiles.add(raw);
                    writePixels(item.pixels, raw);
                    args.add("-f");
                    args.add("rawvideo");
                    args.add("-pix_fmt");
                    args.add("bgra");
                    args.add("-s");
                    args.add(item.bitmapWidth + "x" + item.bitmapHeight);
                }
                args.add("-i");
                args.add(item.pixels != null ? rawFiles.get(rawFiles.size() - 1).getAbsolutePath() : item.videoPath);

                int w = even(item.drawWidth * sx);
                int h = even(item.drawHeight * sy);
                int x = Math.round(item.centerX * sx - w / 2f);
                int y = Math.round(item.centerY * sy - h / 2f);
                String start = seconds(item.startUs);
                String end = item.endUs >= 0 ? seconds(item.endUs) : seconds(durationUs + 1000000L);
                String layer = "l" + input;
                String base = "b" + input;
                graph.append('[').append(input).append(":v]");
                if (item.videoPath != null && item.pixels == null) {
                    graph.append("setpts=PTS-STARTPTS+").append(start).append("/TB,");
                }
                graph.append("scale=").append(w).append(':').append(h).append(",format=rgba[").append(layer).append("];");
                graph.append('[').append(last).append("][").append(layer).append("]overlay=x=").append(x)
                        .append(":y=").append(y).append(":enable='between(t,").append(start).append(',')
                        .append(end).append(")':eof_action=").append(item.pixels != null ? "repeat" : "pass")
                        .append('[').append(base).append("];");
                last = base;
                input++;
            }
            if (graph.length() > 0) {
                graph.setLength(graph.length() - 1);
                args.add("-filter_complex");
                args.add(graph.toString());
                args.add("-map");
                args.add("[" + last + "]");
            } else {
                args.add("-map");
                args.add("0:v");
            }
            args.add("-c:v");
            args.add("libx264");
            args.add("-preset");
            args.add("veryfast");
            args.add("-pix_fmt");
            args.add("yuv420p");
            if (bitrate > 0) {
                args.add("-b:v");
                args.add(String.valueOf(bitrate));
            }
            args.add("-r");
            args.add(String.valueOf(fps));
            args.add("-t");
            args.add(total);
            args.add("-movflags");
            args.add("+faststart");
            args.add(out);
            int code = BoxVideoEditor.executeVideoEditor(args.toArray(new String[0]), progress);
            return code == 0 && new File(out).length() > 0;
        } catch (IOException e) {
            LSLog.e("PadEncoder: " + e);
            return false;
        } finally {
            for (File raw : rawFiles) {
                raw.delete();
            }
        }
    }

    // ARGB ints written little-endian are the bytes B, G, R, A: ffmpeg's "bgra".
    private static void writePixels(int[] pixels, File file) throws IOException {
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(file), 1 << 16)) {
            byte[] buf = new byte[4096 * 4];
            int n = 0;
            for (int p : pixels) {
                buf[n++] = (byte) p;
                buf[n++] = (byte) (p >> 8);
                buf[n++] = (byte) (p >> 16);
                buf[n++] = (byte) (p >>> 24);
                if (n == buf.length) {
                    os.write(buf, 0, n);
                    n = 0;
                }
            }
            os.write(buf, 0, n);
        }
    }
}
