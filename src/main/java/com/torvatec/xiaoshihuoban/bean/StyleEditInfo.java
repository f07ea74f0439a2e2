/*
 * Keeps the choices of one style-editing session in a single shared instance: style, background
 * music and image paths, whether there is video, speech cut results, the output video path, an
 * avatar bitmap and editable content. Callers reach it through getStyleEditInfo, which creates it
 * on first use. setInfo can replace or clear it, and getInfo returns whatever is stored without
 * creating one.
 */
package com.torvatec.xiaoshihuoban.bean;

import android.graphics.Bitmap;

import com.lansosdk.videoeditor.LanSongFileUtil;

import java.util.ArrayList;
import java.util.List;

public class StyleEditInfo {

    /**
     * 所选风格
     */
    private String style;

    /**
     * 背景音乐路径
     */
    private String bgMusicPath;

    /**
     * 背景图路径
     */
    private String bgPath;

    /**
     * 是否有视频
     */
    private boolean hasVideo;

    /**
     * 人声sdk拆分
     */
    private List<AsrCutResult> listCut = new ArrayList<>();

    /**
     * 可编辑的视频的最后路径
     */
    private String editVideoPath;

    /**
     * 头像
     */
    private Bitmap charlet;

    /**
     * 是否审核状态的字幕
     */
    private boolean normalSubtitle;

    /**
     * 编辑可修改内容
     */
    private EditSelectedInfo changeInfo;

    /**
     * Shared instance; after setInfo(null), getInfo returns null until getStyleEditInfo makes a
     * new one.
     */
    private static StyleEditInfo info;

    private SetBitmapListener setBitmapListener;

    public static StyleEditInfo getStyleEditInfo() {
        if (info == null) {
            info = new StyleEditInfo();
        }
        return info;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getMusic() {
        return bgMusicPath;
    }

    public void setMusic(String path) {
        this.bgMusicPath = path;
    }

    public String getBg() {
        return bgPath;
    }

    public void setBg(String path) {
        this.bgPath = path;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public String getEditVideoPath() {
        // Created on first read with a new mp4 path from LanSongFileUtil and kept afterwards, so
        // repeated reads agree; after setEditVideoPath(null) the next read makes a fresh path.
        if (editVideoPath == null) {
            editVideoPath = LanSongFileUtil.newMp4PathInBox();
        }
        return editVideoPath;
    }

    public void setEditVideoPath(String editVideoPath) {
        this.editVideoPath = editVideoPath;
    }

    public boolean isNormalSubtitle() {
        return normalSubtitle;
    }

    public void setNormalSubtitle(boolean normalSubtitle) {
        this.normalSubtitle = normalSubtitle;
    }

    public static StyleEditInfo getInfo() {
        return info;
    }

    public static void setInfo(StyleEditInfo info) {
        StyleEditInfo.info = info;
    }

    public EditSelectedInfo getChangeInfo() {
        return changeInfo;
    }

    public void setChangeInfo(EditSelectedInfo changeInfo) {
        this.changeInfo = changeInfo;
    }

    public Bitmap getCharlet() {
        return charlet;
    }

    public void setCharlet(Bitmap charlet) {
        this.charlet = charlet;
        // Notifies the stored listener, if there is one, with the new bitmap, null included.
        if (setBitmapListener != null) {
            setBitmapListener.setBitmap(charlet);
        }
    }

    /**
     * Overload that notifies only the listener passed in, not the stored one.
     */
    public void setCharlet(Bitmap charlet, SetBitmapListener listener) {
        this.charlet = charlet;
        if (listener != null) {
            listener.setBitmap(charlet);
        }
    }

    public interface SetBitmapListener {
        void setBitmap(Bitmap charlet);
    }
}
