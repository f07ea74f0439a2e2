// Stand-in for the video SDK's LanSongMergeAV: puts one file's sound under another file's picture
// with Debian's ffmpeg (picture copied, sound as AAC). Blocking.
package com.lansosdk.videoeditor;

import com.lansosdk.box.BoxVideoEditor;

import java.io.File;

public class LanSongMergeAV {

    /**
     * A new MP4 in the box folder with videoPath's picture and audioSource's sound. When the
     * audio source has no sound, videoPath itself is returned. With deleteVideo, videoPath is
     * deleted after a successful merge. Null on failure.
     */
    public static String mergeAVDirectly(String audioSource, String videoPath, boolean deleteVideo) {
        MediaInfo video = new MediaInfo(videoPath);
        if (!video.prepare() || !video.isHaveVideo()) {
            return null;
        }
        MediaInfo audio = new MediaInfo(audioSource);
        if (!audio.prepare() || !audio.isHaveAudio()) {
            return videoPath;
        }
        String out = LanSongFileUtil.newMp4PathInBox();
        int code = BoxVideoEditor.executeVideoEditor(new String[]{
                "-i", videoPath, "-i", audioSource, "-map", "0:v:0", "-map", "1:a:0",
                "-c:v", "copy", "-c:a", "aac", "-movflags", "+faststart", out});
        if (code == 0 && new File(out).length() > 0) {
            if (deleteVideo) {
                LanSongFileUtil.deleteFile(videoPath);
            }
            return out;
        }
        LanSongFileUtil.deleteFile(out);
        return null;
    }
}
