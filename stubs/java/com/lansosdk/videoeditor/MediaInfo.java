// Stand-in for the video SDK's MediaInfo: probes a media file with Debian's ffprobe. Sizes are the
// coded (unrotated) ones; durations are in seconds; aDuration is 0 without an audio track.
package com.lansosdk.videoeditor;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a media file's tracks by running ffprobe once through probe(), which turns its flat
 * key=value lines into a map. It then walks stream indices from 0 until no codec_type key is
 * found. It takes the first video stream, unless the container is a still-image format or the
 * stream is an attached picture, and the first audio stream. A missing stream duration or bit rate
 * falls back to the format's value, and number() and rate() turn absent or unparsable text into 0.
 * A successful probe is cached in prepared, while a missing file or a failed ffprobe run is probed
 * again on the next call.
 */
public class MediaInfo {
    private static final String TAG = "MediaInfo";

    public final String filePath;

    public int vWidth;
    public int vHeight;
    /** Clockwise rotation the player applies, in degrees: 0, 90, 180 or 270. */
    public int vRotateAngle;
    public float vFrameRate;
    public float vDuration;
    /** Bits per second. */
    public int vBitRate;
    public String vCodecName;

    public float aDuration;
    public int aSampleRate;
    public int aChannels;
    public String aCodecName;

    private boolean hasVideo, hasAudio;
    private boolean prepared;

    public MediaInfo(String path) {
        this.filePath = path;
    }

    /**
     * Reads the file. False when it is missing or holds no audio or video (a still picture counts
     * as no video).
     */
    public boolean prepare() {
        if (prepared) {
            return hasVideo || hasAudio;
        }
        if (filePath == null || !new File(filePath).isFile()) {
            return false;
        }
        Map<String, String> probe = probe(filePath);
        if (probe == null) {
            return false;
        }
        String format = probe.getOrDefault("format.format_name", "");
        boolean still = format.endsWith("_pipe") || format.equals("image2");
        float formatDuration = number(probe.get("format.duration"));
        for (int i = 0; probe.containsKey("streams.stream." + i + ".codec_type"); i++) {
            String s = "streams.stream." + i + ".";
            String type = probe.get(s + "codec_type");
            if ("video".equals(type) && !hasVideo && !still
                    && !"1".equals(probe.get(s + "disposition.attached_pic"))) {
                hasVideo = true;
                vCodecName = probe.get(s + "codec_name");
                vWidth = (int) number(probe.get(s + "width"));
                vHeight = (int) number(probe.get(s + "height"));
                vFrameRate = rate(probe.get(s + "avg_frame_rate"));
                if (vFrameRate <= 0) {
                    vFrameRate = rate(probe.get(s + "r_frame_rate"));
                }
                vDuration = number(probe.get(s + "duration"));
                if (vDuration <= 0) {
                    vDuration = formatDuration;
                }
                vBitRate = (int) number(probe.get(s + "bit_rate"));
                if (vBitRate <= 0) {
                    vBitRate = (int) number(probe.get("format.bit_rate"));
                }
                vRotateAngle = rotation(probe, s);
            } else if ("audio".equals(type) && !hasAudio) {
                hasAudio = true;
                aCodecName = probe.get(s + "codec_name");
                aSampleRate = (int) number(probe.get(s + "sample_rate"));
                aChannels = (int) number(probe.get(s + "channels"));
                aDuration = number(probe.get(s + "duration"));
                if (aDuration <= 0) {
                    aDuration = formatDuration;
                }
            }
        }
        prepared = true;
        return hasVideo || hasAudio;
    }

    public boolean isHaveVideo() {
        return hasVideo;
    }

    public boolean isHaveAudio() {
        return hasAudio;
    }

    /** Nothing is held open; the fields stay readable. */
    public void release() {
    }

    /** Logs what the file holds; false for null or a file that is not media. */
    public static boolean checkFile(String path) {
        if (path == null) {
            Log.w(TAG, "checkFile: null path");
            return false;
        }
        MediaInfo info = new MediaInfo(path);
        boolean ok = info.prepare();
        Log.i(TAG, "checkFile " + path + (ok ? ": " + info : ": not a media file"));
        return ok;
    }

    @Override
    public String toString() {
        return "video " + vWidth + "x" + vHeight + " rotate " + vRotateAngle + " fps " + vFrameRate
                + " duration " + vDuration + "s bitrate " + vBitRate + ", audio duration " + aDuration
                + "s " + aSampleRate + "Hz " + aChannels + "ch";
    }

    private static int rotation(Map<String, String> probe, String s) {
        float angle = 0;
        String tag = probe.get(s + "tags.rotate");
        if (tag != null) {
            angle = number(tag);
        } else {
            for (int j = 0; probe.containsKey(s + "side_data_list.side_data." + j + ".side_data_type"); j++) {
                String r = probe.get(s + "side_data_list.side_data." + j + ".rotation");
                if (r != null) {
                    // The display matrix gives the counter-clockwise angle; the SDK reports clockwise.
                    angle = -number(r);
                    break;
                }
            }
        }
        int a = Math.round(angle) % 360;
        return a < 0 ? a + 360 : a;
    }

    private static float rate(String value) {
        if (value == null) {
            return 0;
        }
        int slash = value.indexOf('/');
        if (slash < 0) {
            return number(value);
        }
        float den = number(value.substring(slash + 1));
        return den > 0 ? number(value.substring(0, slash)) / den : 0;
    }

    private static float number(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** ffprobe's "flat" output as a map of key to unquoted value; null when ffprobe fails. */
    private static Map<String, String> probe(String path) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_format", "-show_streams",
                    "-of", "flat", path).redirectError(new File("/dev/null")).start();
            Map<String, String> map = new HashMap<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int eq = line.indexOf('=');
                    if (eq <= 0) {
                        continue;
                    }
                    String value = line.substring(eq + 1);
                    if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                        value = value.substring(1, value.length() - 1);
                    }
                    map.put(line.substring(0, eq), value);
                }
            }
            if (p.waitFor() != 0) {
                return null;
            }
            return map;
        } catch (Exception e) {
            Log.e(TAG, "ffprobe failed for " + path + ": " + e);
            return null;
        }
    }
}
