/*
 * A TextureView that plays a timed list of recognised sentences as short text animations.
 * setSentences filters and marks the input, then start() runs a linear ValueAnimator whose value
 * is elapsed milliseconds up to the last sentence's end time. On each update it picks the sentence
 * whose time range holds that value. Each newly reached sentence starts a background thread that
 * snapshots the view with getBitmap() and posts three frames 20 ms apart. drawFirst only zooms the
 * text in, while the other draw methods also rotate or slide the previous picture. The
 * SurfaceTexture must exist before start() does anything, and setSentences should run before
 * start().
 */
package com.torvatec.xiaoshihuoban.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.animation.LinearInterpolator;

import com.torvatec.xiaoshihuoban.bean.AsrCutResult;

import java.util.ArrayList;
import java.util.List;

public class AePreviewView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = AePreviewView.class.getName();
    /**
     * Created anew by each start() and kept so that stop() can cancel it.
     */
    private ValueAnimator animator;
    /**
     * Position in sentences of the last sentence drawn in this run. It is -1 before any sentence
     * is drawn and only grows, so each sentence is drawn at most once per run.
     */
    private int index;
    /**
     * Holds only sentences with non-empty text, in input order. The update listener reads it, and
     * so do the drawing threads, by position.
     */
    private List<AsrCutResult> sentences =new ArrayList<>();
    private long startTime;
    /**
     * Each constructor registers the view as its own SurfaceTextureListener.
     */
    public AePreviewView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public AePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public AePreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }
    /**
     * A null list returns early and keeps the previous sentences. The direct and startTime values
     * are written into the caller's own AsrCutResult objects.
     */
    public void setSentences(List<AsrCutResult> sentences) {
        if (sentences==null){
            return;
        }
        this.sentences.clear();
        long startTime = 0;
        boolean hasEmpty = false;
        for (int i = 0; i < sentences.size(); i++) {
            AsrCutResult sentence = sentences.get(i);
            // Every sentence is first reset to direction 0, so marks left from an earlier call do
            // not carry over.
            sentence.setDirect(0);
            // A sentence with empty text is dropped and only remembered through its start time.
            // Among several empties in a row, the last one's start time wins.
            if (sentence.getFinalResult().equals("")){
                startTime = sentence.getStartTime();
                hasEmpty = true;
            }else{
                if (hasEmpty){
                       // The text sentence after an empty one takes that gap's start time and
                       // direction 2 (rotate right). For example, ["hi" 0-1000, "" 1000-1500, "yo"
                       // 1500-3000] becomes ["hi" 0-1000, "yo" 1000-3000 direct 2]. A gap starting
                       // at 0 leaves the next sentence unmarked.
                       if (startTime>0){
                           sentence.setDirect(2);
                           sentence.setStartTime(startTime);
                           startTime=0;
                           hasEmpty = false;
                       }
                }
                this.sentences.add(sentence);
            }
        }
    }

    public void start(){
        if (getSurfaceTexture()==null){
            Log.e("sentence","没有准备好");
            return;
        }
        // A run still going is stopped first, so only one animator moves index.
        stop();
        // -1 makes the first matching sentence, index 0, count as new.
        index=-1;
        if (sentences.size()<1){
            return;
        }
        animator = ValueAnimator.ofInt(0, (int) (sentences.get(sentences.size()-1).getEndTime()));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int time = (int)(animation.getAnimatedValue());
                for (int i = 0; i < sentences.size(); i++) {
                    // A sentence is active on [startTime, endTime). The first active sentence past
                    // index wins and the loop breaks. A sentence whose whole range falls between
                    // two animator updates is skipped.
                    if (sentences.get(i).getStartTime()<=time && sentences.get(i).getEndTime()>time){
                        if (i>index){
                            index = i;
                            Log.e("sentence","index:"+index+"--time:"+time);
                            // Index 0 always uses the plain zoom. Later sentences choose by
                            // direction: 2 rotates the old frame right, 1 rotates it left, and
                            // anything else slides it up.
                            if (index==0){
                                drawFirst();
                            }else if (index>0){
                                if (sentences.get(index).getDirect()==2){
                                    drawRotateToRight(index);
                                }else if (sentences.get(index).getDirect()==1){
                                    drawRotateToLeft(index);
                                }else {
                                    drawSecond(index);
                                }
                            }
                            break;
                        }

                    }
                }


            }
        });
        animator.setDuration(sentences.get(sentences.size()-1).getEndTime());
        animator.start();

    }
    /**
     * Only cancels a running animator. index and sentences stay as they are, and start() resets
     * index itself.
     */
    public void stop(){
        if (animator!=null){
            if (animator.isRunning()){
                animator.cancel();
            }
        }
    }

    /**
     * setOpaque(false) lets transparent pixels show what lies behind the view. The thread captures
     * the current frame once and reuses it for all three steps.
     */
    private void drawRotateToLeft(final int position) {
        setOpaque(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AsrCutResult sentence = sentences.get(position);
                Bitmap bitmap = getBitmap();
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(30);
                paint.setColor(Color.parseColor("#FF4081"));
                Rect rect = new Rect();
                paint.getTextBounds(sentence.getFinalResult(), 0, sentence.getFinalResult().length(), rect);
                float textwidth = rect.width();
                float widthHp = getWidth() * 3.0f / 5;
                // Scale that makes the 30px text fill three fifths of the view width. For example,
                // width 1000 and text width 150 give 600 / 150 = 4.
                float textFactor = widthHp / textwidth; // 缩小倍数
                int turnTo = 3;
                for (int i=0;i<turnTo;i++){
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Canvas canvas = lockCanvas();
                    if (canvas!=null){
                        canvas.save();
                        // Drawing the snapshot in CLEAR mode zeroes every pixel it covers, wiping
                        // the canvas before the frame is rebuilt.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        canvas.drawBitmap(bitmap,0,0,paint);
                        canvas.restore();

                        canvas.save();
                        // Pivot sits 20px left of the one-fifth line at mid-height. Drawing the
                        // bitmap at minus the pivot puts its corner back at the view origin before
                        // the rotation.
                        canvas.translate(getWidth() / 5-20, getHeight() / 2);
                        // Integer steps of -30, -60 and -90 degrees turn the old frame
                        // counter-clockwise about the pivot.
                        canvas.rotate(-90 * (i + 1) / turnTo);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                        canvas.drawBitmap(bitmap, -getWidth() / 5 +20, -getHeight() / 2,new Paint());
                        canvas.restore();

                        // The text grows in thirds of textFactor, for example 4/3, 8/3 and then 4,
                        // about the view centre.
                        float factor = textFactor * (i + 1) / turnTo;
                        canvas.translate(getWidth() / 2, getHeight() / 2);
                        canvas.scale(factor, factor);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                        canvas.drawText(sentence.getFinalResult(), 0, 0, paint);
                    }

                    unlockCanvasAndPost(canvas);
                }
            }
        }).start();
    }

    private void drawRotateToRight(final int position) {
        setOpaque(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AsrCutResult sentence = sentences.get(position);
                Bitmap bitmap = getBitmap();
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(30);
                paint.setColor(Color.parseColor("#FF4081"));
                Rect rect = new Rect();
                paint.getTextBounds(sentence.getFinalResult(), 0, sentence.getFinalResult().length(), rect);
                float textwidth = rect.width();
                float widthHp = getWidth() * 3.0f / 5;
                float textFactor = widthHp / textwidth; // 缩小倍数
                int turnTo = 3;
                for (int i=0;i<turnTo;i++){
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Canvas canvas = lockCanvas();
                    if (canvas!=null){
                        canvas.save();
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        canvas.drawBitmap(bitmap,0,0,paint);
                        canvas.restore();

                        canvas.save();
                        // Mirror of the left case: the pivot sits 20px right of the four-fifths
                        // line, and steps of +30, +60 and +90 degrees turn the old frame
                        // clockwise.
                        canvas.translate(getWidth() * 4 / 5+20, getHeight() / 2);
                        canvas.rotate(90 * (i + 1) / turnTo);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                        canvas.drawBitmap(bitmap, -getWidth() * 4 / 5 -20, -getHeight() / 2,new Paint());
                        canvas.restore();

                        float factor = textFactor * (i + 1) / turnTo;
                        canvas.translate(getWidth() / 2, getHeight() / 2);
                        canvas.scale(factor, factor);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                        canvas.drawText(sentence.getFinalResult(), 0, 0, paint);
                    }

                    unlockCanvasAndPost(canvas);
                }
            }
        }).start();
    }
    private void drawFirst() {
        setOpaque(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AsrCutResult sentence = sentences.get(0);
                Bitmap bitmap = getBitmap();
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(30);
                paint.setColor(Color.parseColor("#FF4081"));
                Rect rect = new Rect();
                paint.getTextBounds(sentence.getFinalResult(), 0, sentence.getFinalResult().length(), rect);
                float textwidth = rect.width();
                float widthHp = getWidth() * 3.0f / 5;
                float textFactor = widthHp / textwidth; // 缩小倍数
                int turnTo = 3;
                for (int i=0;i<turnTo;i++){
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Canvas canvas = lockCanvas();
                    if (canvas!=null){
                        canvas.save();
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        canvas.drawBitmap(bitmap,0,0,paint);
                        canvas.restore();

                        // The first sentence has no earlier picture to move away, so only the
                        // cleared canvas and the growing text are drawn.
                        canvas.save();
                        float factor = textFactor * (i + 1) / turnTo;
                        canvas.translate(getWidth() / 2, getHeight() / 2);
                        canvas.scale(factor, factor);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                        canvas.drawText(sentence.getFinalResult(), 0, 0, paint);
                        canvas.restore();
                    }
                    unlockCanvasAndPost(canvas);
                }
            }
        }).start();
    }

    private void drawSecond(final int position) {
        setOpaque(false);


        new Thread(new Runnable() {
            @Override
            public void run() {
                AsrCutResult sentence = sentences.get(position);
                Bitmap bitmap = getBitmap();
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(30);
                paint.setColor(Color.parseColor("#FF4081"));
                Rect rect = new Rect();
                paint.getTextBounds(sentence.getFinalResult(), 0, sentence.getFinalResult().length(), rect);
                float textwidth = rect.width();
                float widthHp = getWidth() * 3.0f / 5;
                float textFactor = widthHp / textwidth; // 缩小倍数
                int turnTo = 3;
                for (int i=0;i<turnTo;i++){
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Canvas canvas = lockCanvas();
                    if (canvas!=null){
                        canvas.save();
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        canvas.drawBitmap(bitmap,0,0,paint);
                        canvas.restore();

                        canvas.save();
                        // Shifts the old frame up by a third, two thirds and then all of the final
                        // text height, plus 20px. With textFactor 4 and a text height of 30, that
                        // is 60, 100 and 140px.
                        canvas.translate(0, -rect.height() * (i + 1) * textFactor / turnTo - 20);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                        canvas.drawBitmap(bitmap, 0,0,paint);
                        canvas.restore();

                        // The text starts below centre and rises as it grows. Its extra offset is
                        // textHeight * (textFactor - step share), for example 80, 40 and then 0px,
                        // so the last frame sits on the centre.
                        canvas.translate(getWidth() / 2, getHeight() / 2+rect.height()*(textFactor-(i+1)*textFactor/turnTo));
                        float factor = textFactor * (i + 1) / turnTo;
                        canvas.scale(factor,factor);
                        canvas.drawText(sentence.getFinalResult(), 0, 0, paint);
                    }
                    unlockCanvasAndPost(canvas);
                }
            }
        }).start();
    }
    /**
     * Availability, size and update callbacks only log. start() checks getSurfaceTexture() itself
     * instead of waiting here.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.e("sentence","onSurfaceTextureAvailable");

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Log.e("sentence","onSurfaceTextureSizeChanged");

    }

    /**
     * Returning true lets TextureView release the SurfaceTexture; nothing here uses it afterwards.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Log.e("sentence","onSurfaceTextureDestroyed");
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        Log.e("sentence","surface update");
    }
}
