/*
 * Holds the state of one video-editing session in a lazily created shared instance: audio,
 * background, sticker and video paths, volumes, speed, rotation angle, the subtitle list, and the
 * chosen effect style with its typeface. setAsrCutResults turns recognised sentences into
 * display-sized subtitle entries, and invalidateAeStyle then colours those entries and loads the
 * style's font from assets. The needRefresh flag is raised when the subtitles or the style change
 * and is lowered only through setNeedRefresh. clear resets most per-session fields and deletes the
 * intermediate videos; destroy deletes the video files and drops the instance, so the next
 * getManager starts from defaults.
 */
package com.torvatec.xiaoshihuoban.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.torvatec.xiaoshihuoban.bean.AeStyleBean;
import com.torvatec.xiaoshihuoban.bean.AsrCutResult;
import com.torvatec.xiaoshihuoban.bean.EditInfoBean;
import com.torvatec.xiaoshihuoban.bean.TypefaceBean;
import com.lansosdk.videoeditor.LanSongFileUtil;

import java.util.ArrayList;
import java.util.List;

public class StyleEditManager {

    /**
     * Shared instance: created by getManager, replaced by setControler, and set to null by
     * destroy.
     */
    private static StyleEditManager controler;
    private float sourceMusicVolume = 1f;//原声音量
    private float bgMusicVolume = 1f;//背景音乐音量
    private float bgAlph = 1f;//背景透明度
    private long  playTime;//播放视频的初始时间

    public EditInfoBean getBgMusicInfo() {
        return bgMusicInfo;
    }

    public void setBgMusicInfo(EditInfoBean bgMusicInfo) {
        this.bgMusicInfo = bgMusicInfo;
    }

    private EditInfoBean bgMusicInfo;

    private String sourceMusicPath;//原视频音频
    private String bgMusicPath;//背景音频
    private String bgPicPath;//背景图片
    private String charletPath;//贴纸
    private String videoPath;  //视频的path
    private String tempVideoPath;//添加字幕时的中途的视频
    private String firstTimeVideoPath;

    /**
     * getAsrCutResults hands out this live list, so caller edits change the session's subtitles;
     * setAsrCutResults clears and refills it in place rather than replacing it.
     */
    private List<AsrCutResult> asrCutResults = new ArrayList<>();
    private float speedRate = 1f; //播放的速度
    private boolean isRotate = true;//是否需要旋转

    private AeStyleBean aeStyle;
    private EditInfoBean charlet;

    private Typeface typeface;
    private Bitmap bitmapCharlet;

    private boolean needRefresh;
    private boolean needPlay;

    private float angle;

    public static StyleEditManager getManager(){
        if(controler == null) controler = new StyleEditManager();
        return controler;
    }

    /**
     * Volumes, background alpha, play time, background music info, typeface, the rotate flag and
     * the refresh and play flags are left unchanged.
     */
    public void clear(){
        sourceMusicPath = null;
        bgMusicPath = null;
        bgPicPath = null;
        charletPath = null;
        videoPath = null;
        asrCutResults.clear();
        // The temp and first-time files are deleted, but their paths stay in the fields, so the
        // getters keep returning them; the sticker bitmap below is recycled while bitmapCharlet
        // still refers to it.
        LanSongFileUtil.deleteFile(tempVideoPath);
        LanSongFileUtil.deleteFile(firstTimeVideoPath);


        speedRate = 1f;

        aeStyle = null;
        charlet = null;

        angle = 0;
        if(bitmapCharlet != null) bitmapCharlet.recycle();
    }

    public String getBgMusicPath() {
        return bgMusicPath;
    }

    public void setBgMusicPath(String bgMusicPath) {
        this.bgMusicPath = bgMusicPath;
    }

    public static void destroy(){
        if(controler != null) {
            // getManager() returns the existing instance here; getFirstTimeVideoPath and
            // getTempVideoPath create a path when theirs is null, so a path may be generated only
            // to be deleted.
            LanSongFileUtil.deleteFile(getManager().getVideoPath());
            LanSongFileUtil.deleteFile(getManager().getFirstTimeVideoPath());
            LanSongFileUtil.deleteFile(getManager().getTempVideoPath());
        }
        controler = null;
    }


    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public String getSourceMusicPath() {
        return sourceMusicPath;
    }

    public void setSourceMusicPath(String sourceMusicPath) {
        this.sourceMusicPath = sourceMusicPath;
    }

    public float getSourceMusicVolume() {
        return sourceMusicVolume;
    }

    public void setSourceMusicVolume(float sourceMusicVolume) {
        this.sourceMusicVolume = sourceMusicVolume;
    }

    public float getBgMusicVolume() {
        return bgMusicVolume;
    }

    public void setBgMusicVolume(float bgMusicVolume) {
        this.bgMusicVolume = bgMusicVolume;
    }

    public String getBgPicPath() {
        return bgPicPath;
    }

    public void setBgPicPath(String bgPicPath) {
        this.bgPicPath = bgPicPath;
    }

    public float getBgAlph() {
        return bgAlph;
    }

    public void setBgAlph(float bgAlph) {
        this.bgAlph = bgAlph;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public List<AsrCutResult> getAsrCutResults() {
        return asrCutResults;
    }

    /**
     * Entries with null text are dropped. Sentences longer than eight characters are replaced by
     * new pieces. Shorter ones are added as the caller's own objects, after a missing text style
     * is filled in and, with addGap, their start time is possibly shifted.
     */
    public void setAsrCutResults(List<AsrCutResult> asrCutResults,boolean addGap) {
        this.needRefresh = true;

        this.asrCutResults.clear();

        int number = 0;

        for(int i = 0; i < asrCutResults.size(); i++){
            AsrCutResult result = asrCutResults.get(i);

            String str = result.getFinalResult();

            if(str == null) continue;

            // 超过8个字的句子按8个字一段拆分，时间平均分配
            if(str.length() > 8){
                double length = str.length();
                // Example: 20 characters spanning 0–3000 ms give size = ceil(20 / 8) = 3 and
                // interval 1000, so pieces of 8, 8 and 4 characters at 0–1000, 1000–2000 and
                // 2000–3000; integer division drops the remainder, so 0–1000 split three ways ends
                // at 999.
                int size = (int) Math.ceil(length / 8);
                long start = result.getStartTime();
                long interval = (result.getEndTime() - result.getStartTime()) / size;
                for(int j = size; j > 0;j--){
                    AsrCutResult tempResult = new AsrCutResult();
                    if(str.length() > 8){
                        tempResult.setFinalResult(str.substring(0,8));
                        str = str.substring(8);
                    }else{
                        tempResult.setFinalResult(str);
                    }
                    // Each piece copies cutIndex and colour from its sentence; all pieces share
                    // the sentence's TypefaceBean instance, or each gets a new one when the
                    // sentence has none.
                    tempResult.setCutIndex(result.getCutIndex());
                    tempResult.setStartTime(start);
                    start += interval;
                    tempResult.setEndTime(start);
                    tempResult.setColor(result.getColor());
                    if(result.getTextStyle() == null){
                        tempResult.setTextStyle(new TypefaceBean());
                    }else{
                        tempResult.setTextStyle(result.getTextStyle());
                    }
                    this.asrCutResults.add(tempResult);
                }
            }else{
                if(result.getTextStyle() == null){
                    result.setTextStyle(new TypefaceBean());
                    if(i == asrCutResults.size() - 1){
                        result.setEndTime(result.getEndTime());
                    }else{
                        result.setEndTime(result.getEndTime());
                    }
                }
                //添加分隔符
                if(addGap){
                    // number counts only the short sentences already added, so a gap goes before
                    // the 5th, 9th, 13th… short sentence; split pieces neither count nor get gaps.
                    if((number > 0) && (number % 4 == 0)){
                        AsrCutResult tempResult = new AsrCutResult();
                        tempResult.setFinalResult("");
                        // The gap is an empty-text entry over the first half of the sentence, and
                        // the sentence then starts at the midpoint; e.g. 4000–6000 ms becomes a
                        // gap at 4000–5000 and text at 5000–6000.
                        long middle = (result.getStartTime() + result.getEndTime()) / 2;
                        tempResult.setStartTime(result.getStartTime());
                        tempResult.setEndTime(middle);
                        tempResult.setTextStyle(new TypefaceBean());
                        this.asrCutResults.add(tempResult);
                        result.setStartTime(middle);
                    }
                }

                number++;
                this.asrCutResults.add(result);
            }

        }


        for(AsrCutResult result : this.asrCutResults){
            LogUtil.e("show time setting","result: startTime = " + result.getStartTime() + "--endTime:" + result.getEndTime() + "string:" + result.getFinalResult());
        }
    }

    public String getCharletPath() {
        return charletPath;
    }

    public void setCharletPath(String charletPath) {
        this.charletPath = charletPath;
    }

    public float getSpeedRate() {
        return speedRate;
    }

    public void setSpeedRate(float speedRate) {
        this.speedRate = speedRate;
    }

    public boolean isRotate() {
        return isRotate;
    }

    public void setRotate(boolean rotate) {
        isRotate = rotate;
    }

    public String getTempVideoPath() {
        // The first call takes a path from LanSongFileUtil.newMp4PathInBox; later calls return
        // that same path until it is set again.
        if(tempVideoPath == null) tempVideoPath = LanSongFileUtil.newMp4PathInBox();
        return tempVideoPath;
    }

    public void setTempVideoPath(String tempVideoPath) {
        this.tempVideoPath = tempVideoPath;
    }

    public static StyleEditManager getControler() {
        return controler;
    }

    public static void setControler(StyleEditManager controler) {
        StyleEditManager.controler = controler;
    }

    public String getFirstTimeVideoPath() {
        if(firstTimeVideoPath == null) firstTimeVideoPath = LanSongFileUtil.newMp4PathInBox();
        return firstTimeVideoPath;
    }

    public void setFirstTimeVideoPath(String firstTimeVideoPath) {
        this.firstTimeVideoPath = firstTimeVideoPath;
    }


    public AeStyleBean getAeStyle() {
        return aeStyle;
    }

    public void setAeStyle(AeStyleBean aeStyle) {
        this.aeStyle = aeStyle;
        this.needRefresh = true;
    }

    public EditInfoBean getCharlet() {
        return charlet;
    }

    public void setCharlet(EditInfoBean charlet) {
        this.charlet = charlet;
    }

    public Bitmap getBitmapCharlet(){
        return bitmapCharlet;
    }

    /**
     * The listener, when one is given, is called synchronously with the same bitmap that was
     * stored.
     */
    public void setBitmapCharlet(Bitmap bitmap,SetBitmapListener listener) {
        this.bitmapCharlet = bitmap;
        if(listener != null) listener.setBitmap(bitmap);
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /**
     * Does nothing without a style or without subtitles, so it only has an effect after setAeStyle
     * and setAsrCutResults.
     */
    public void invalidateAeStyle(Context context){
        if(aeStyle == null) return;
        if(asrCutResults == null || asrCutResults.size() <= 0)return;

        int number = aeStyle.getNumber();

        List<String> colors = new ArrayList<>();

        // Only colours that pass checkColorString are kept, in the order 1 to 4, so an invalid
        // colour moves later ones forward in the palette.
        if(StringUtil.checkColorString(aeStyle.getColor1())){
            colors.add(aeStyle.getColor1());
        }

        if(StringUtil.checkColorString(aeStyle.getColor2())){
            colors.add(aeStyle.getColor2());
        }

        if(StringUtil.checkColorString(aeStyle.getColor3())){
            colors.add(aeStyle.getColor3());
        }

        if(StringUtil.checkColorString(aeStyle.getColor4())){
            colors.add(aeStyle.getColor4());
        }

        // The palette size is the smallest of the style's number, 4, and the count of valid
        // colours; e.g. number 3 with colours 1, 2 and 4 valid gives 3.
        number = Math.min(Math.min(number, 4), colors.size());
        LogUtil.e("color","colors size" + colors.size());
        //加载字体
        try {

            String fontPath = aeStyle.getFont_size();

            // getFont_size holds a path, and only the part after the last "/" is used as a file
            // name under the fonts/ assets; a null value or a missing asset throws, and the
            // typeface is set to null.
            String fontName = fontPath.substring(aeStyle.getFont_size().lastIndexOf("/") + 1);

            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            if(typeface != null){
                setTypeface(typeface);
            }else{
                setTypeface(null);
            }
        } catch (Exception e) {
            setTypeface(null);
        }

        // With number 0 the colours already on the entries are kept; otherwise entry i gets
        // colors[i % number], cycling over every entry, gaps and split pieces included.
        if(number > 0){
            LogUtil.e("color","set font color");
            for(int i = 0; i < asrCutResults.size(); i++){
                asrCutResults.get(i).setColor(colors.get(i%number));
            }
        }
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }


    public boolean isNeedPlay() {
        return needPlay;
    }

    public void setNeedPlay(boolean needPlay) {
        this.needPlay = needPlay;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * Callback that setBitmapCharlet invokes after it stores a new sticker bitmap.
     */
    public interface SetBitmapListener{
        public void setBitmap(Bitmap bitmap);
    }
}
