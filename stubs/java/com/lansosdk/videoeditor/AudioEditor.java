// Stand-in for the video SDK's AudioEditor: cuts audio with Debian's ffmpeg (blocking).
package com.lansosdk.videoeditor;

import com.lansosdk.box.BoxVideoEditor;

import java.io.File;
import java.util.Locale;

public class AudioEditor {

    public AudioEditor() {
    }

    /**
     * Cuts durationS seconds of sound from startS into a new file in the box folder (same kind as
     * the source when it is mp3, m4a, aac or wav, m4a otherwise). Null on failure.
     */
    public String executeCutAudio(String srcPath, float startS, float durationS) {
        MediaInfo info = new MediaInfo(srcPath);
        if (!info.prepare() || !info.isHaveAudio() || durationS <= 0) {
            return null;
        }
        String suffix = ".m4a";
        int dot = srcPath.lastIndexOf('.');
        if (dot >= 0) {
            String ext = srcPath.substring(dot).toLowerCase(Locale.US);
            if (ext.equals(".mp3") || ext.equals(".m4a") || ext.equals(".aac") || ext.equals(".wav")) {
                suffix = ext;
            }
        }
        String out = LanSongFileUtil.newFilePathInBox(suffix);
        int code = BoxVideoEditor.executeVideoEditor(new String[]{
                "-ss", VideoEditor.seconds(Math.max(0f, startS)), "-i", srcPath,
                "-t", VideoEditor.seconds(durationS), "-map", "0:a:0", "-vn", out});
        if (code == 0 && new File(out).length() > 0) {
            return out;
        }
        LanSongFileUtil.deleteFile(out);
        return null;
    }
}
