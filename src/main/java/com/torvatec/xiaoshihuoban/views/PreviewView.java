/*
 * Plays a timed list of recognized sentences as animated captions. setSentences drops the empty
 * entries and uses them to give the next sentence an earlier start and a turn direction.
 * initBitmap then renders, for each sentence, one bitmap that holds all the earlier captions
 * composed together. start runs a 40 ms timer on its own thread that picks the current sentence
 * and its progress. onDraw scales the current text in and scales or turns the earlier composite
 * beside it.
 */
package com.torvatec.xiaoshihuoban.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.torvatec.xiaoshihuoban.Utils.StringUtil;
import com.torvatec.xiaoshihuoban.Utils.StyleEditManager;
import com.torvatec.xiaoshihuoban.bean.AsrCutResult;
import com.torvatec.xiaoshihuoban.bean.BitmapInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PreviewView extends View {

    /**
     * Holds only sentences with non-empty text, in the given order; the AsrCutResult objects are
     * the caller's and get their direct, start time, scale and bitmaps set here.
     */
    private List<AsrCutResult> sentences = new ArrayList<>();
    private int textWidth;
    private Paint paint = new Paint();
    private ScheduledExecutorService service;
    /**
     * Index of the sentence on screen, -1 before the first one starts; the timer thread writes it
     * and onDraw reads it, hence volatile.
     */
    private volatile int index;
    private long startTime;
    /**
     * Fraction from 0 to 1 of the current sentence's time span that has passed.
     */
    private volatile float progress;
    private Bitmap bitmap;
    private int width;
    private int height;

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // Captions are wrapped to 3/5 of the view width and drawn from x = width/5, which centers
        // them; initBitmap uses width, height and this value, so the view needs its size before
        // setSentences.
        textWidth = width * 3 / 5;
    }

    /**
     * Builds a chain of composites: step i renders sentence i-1's text, combines it with the
     * composite stored on sentence i-1 (if any) and stores the result on sentence i. Each sentence
     * thus carries a picture of every earlier caption, and baseX/baseY mark where the newest
     * text's lower-left corner lies so the next step can line it up.
     */
    private void initBitmap() {
        if (sentences.size() < 1) {
            return;
        }
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(30);
        paint.setColor(Color.parseColor("#FF4081"));
        // Starts at 1 because sentence 0 has nothing before it; the last sentence's text bitmap is
        // not cached here, and onDraw renders it when needed.
        for (int i = 1; i < sentences.size(); i++) {
            AsrCutResult result = sentences.get(i - 1);
            Bitmap textBitmap = StringUtil.fromText(getContext(), result.getFinalResult(), StyleEditManager.getManager().getTypeface(), result.getColor(), textWidth);
            Bitmap bitmap = null;
            BitmapInfo bitmapInfo = new BitmapInfo();
            int baseX = 0;
            int baseY = 0;
            // Sentence 0 never receives a composite in this pass, so composites are combined only
            // from i >= 2.
            if (result.getBitmapInfo() != null && i >= 2) {
                BitmapInfo semanticInfo = result.getBitmapInfo();
                Bitmap semanticBitmap = semanticInfo.getBitmap();
                // Earlier captions grow to 1.5x behind a new text, or shrink to 0.7x when the new
                // text is longer than the one before it; the factor is stored on sentence i-1, and
                // onDraw eases toward it when that sentence is shown.
                float scale = 1.5f;
                AsrCutResult textResult = sentences.get(i - 2);
                if (result.getFinalResult().length() > textResult.getFinalResult().length()) {
                    scale = 0.7f;
                }
                result.setScale(scale);
                baseX = semanticInfo.getBaseX();
                baseY = semanticInfo.getBaseY();
                switch (result.getDirect()) {
                    case 0:
                        // Direction 0 stacks the old composite above the new text; the size is
                        // capped at 1.4x the view width and 0.85x the view height, so older
                        // content past those edges is cut off.
                        bitmap = Bitmap.createBitmap((int) Math.min(Math.max(semanticBitmap.getWidth() * scale, textBitmap.getWidth() + baseX), width * 1.4),
                                (int) Math.min(semanticBitmap.getHeight() * scale + textBitmap.getHeight(), height * 0.85), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        float x = 0;
                        float y = bitmap.getHeight();
                        if (baseX > 0) {
                            // If the scaled old composite reaches further right of its anchor than
                            // the text width, the text moves left so its right edge lines up with
                            // that end.
                            float space = (semanticBitmap.getWidth() - baseX) * scale - textWidth;
                            if (space > 0) {
                                x = bitmap.getWidth() - space - textWidth;
                            } else {
                                x = bitmap.getWidth() - textWidth;
                            }
                        }
                        if (baseY > 0) {
                            float space = (semanticBitmap.getHeight() - baseY) * scale - textBitmap.getHeight();
                            if (space > 0) {
                                y = bitmap.getHeight() - space;
                            } else {
                                y = bitmap.getHeight();
                            }
                        }

                        // The origin becomes the new text's lower-left corner; the text is drawn
                        // above it, and the old composite is drawn scaled with its anchor at the
                        // text's top-left.
                        canvas.translate(x, y);
                        canvas.save();
                        canvas.translate(0, -textBitmap.getHeight());
                        canvas.drawBitmap(textBitmap, 0, 0, paint);
                        canvas.restore();
                        canvas.translate(0, -textBitmap.getHeight());
                        canvas.scale(scale, scale);
                        canvas.drawBitmap(semanticBitmap, -baseX, -baseY, paint);
                        // The new anchor is the text's lower-left inside this composite, which the
                        // next step and onDraw offset by.
                        baseX = (int) x;
                        baseY = (int) y;
                        break;
                    case 1:
                        // Direction 1 turns the old composite a quarter turn counterclockwise
                        // around the text's lower-left, so its height adds to the width, plus a 20
                        // px margin.
                        bitmap = Bitmap.createBitmap((int) Math.min(semanticBitmap.getHeight() * scale + textBitmap.getWidth() + 20, width * 1.4),
                                (int) Math.min(Math.max(semanticBitmap.getWidth() * scale, textBitmap.getHeight()) + 20 + baseX, height * 0.85), Bitmap.Config.ARGB_8888);
                        Canvas canvas1 = new Canvas(bitmap);
                        float x1 = 0;
                        float y1 = bitmap.getHeight();
                        if (baseY > 0) {
                            float space = (semanticBitmap.getHeight() - baseY) * scale - textBitmap.getWidth();
                            if (space > 0) {
                                x1 = bitmap.getWidth() - space - textBitmap.getWidth();
                            } else {
                                x1 = bitmap.getWidth() - textBitmap.getWidth();
                            }
                        }
                        canvas1.translate(x1, y1);
                        canvas1.save();
                        canvas1.translate(0, -textBitmap.getHeight());
                        canvas1.drawBitmap(textBitmap, 0, 0, paint);
                        canvas1.restore();
                        canvas1.translate(0, 0);
                        canvas1.rotate(-90);
                        canvas1.scale(scale, scale);
                        canvas1.drawBitmap(semanticBitmap, -baseX, -baseY, paint);
                        baseX = (int) x1;
                        baseY = (int) y1;
                        break;
                    case 2:
                        // Direction 2 turns the old composite a quarter turn clockwise around a
                        // point 10 px past the text's wrap width.
                        bitmap = Bitmap.createBitmap((int) Math.min(semanticBitmap.getHeight() * scale + textBitmap.getWidth() + 20, width * 1.4),
                                (int) Math.min(Math.max(semanticBitmap.getWidth() * scale, textBitmap.getHeight()) + 20, height * 0.85), Bitmap.Config.ARGB_8888);
                        Canvas canvas2 = new Canvas(bitmap);
                        float y2;
                        // Vertical placement comes from the scaled part of the old composite
                        // beyond the text width; if nothing is left over, the text sits on the
                        // bottom edge.
                        float space2 = (semanticBitmap.getWidth() - baseX - textWidth) * scale - textBitmap.getHeight();
                        if (space2 > 0) {
                            y2 = bitmap.getHeight() - space2;
                        } else {
                            y2 = bitmap.getHeight();
                        }
                        canvas2.translate(0, y2);
                        canvas2.save();
                        canvas2.translate(0, -textBitmap.getHeight());
                        canvas2.drawBitmap(textBitmap, 0, 0, paint);
                        canvas2.restore();
                        canvas2.translate(textWidth + 10, 0);
                        canvas2.rotate(90);
                        canvas2.scale(scale, scale);
                        canvas2.drawBitmap(semanticBitmap, -baseX - textWidth - 10, -baseY, paint);
                        baseX = 0;
                        baseY = (int) y2;
                        break;
                    default:
                        baseX = 0;
                        baseY = 0;
                        break;
                }

            } else {
                // With no earlier composite the result is just the text, anchored at its
                // lower-left corner (0, height).
                bitmap = Bitmap.createBitmap(textBitmap.getWidth(), textBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.save();
                canvas.translate(0, 0);
                canvas.drawBitmap(textBitmap, 0, 0, paint);
                canvas.restore();
                baseX = 0;
                baseY = bitmap.getHeight();
            }
            bitmapInfo.setBitmap(bitmap);
            bitmapInfo.setBaseX(baseX);
            bitmapInfo.setBaseY(baseY);
            if (textBitmap != null) {
                sentences.get(i - 1).setBitMapText(textBitmap);
            }
            // The composite is stored on the next sentence, so it appears behind that sentence's
            // caption.
            sentences.get(i).setBitmapInfo(bitmapInfo);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sentences.size() < 1) {
            return;
        }

        // index is -1 until the timer reaches the first sentence, so nothing is drawn before then.
        if (index < 0 || index > sentences.size() - 1) {
            return;
        }
        AsrCutResult result = sentences.get(index);
        float textScale = 1;
        // The text grows from 0 to full size over the first 20% of the sentence: progress 0.1
        // gives scale 0.5.
        if (progress < 0.2f) {
            textScale = (progress / 0.2f);
        }
        Bitmap textBitmap = null;
        if (result.getBitMapText() != null) {
            textBitmap = result.getBitMapText();
        } else {
            textBitmap = StringUtil.fromText(getContext(), result.getFinalResult(), StyleEditManager.getManager().getTypeface(), result.getColor(), textWidth);
        }
        canvas.save();
        // Scaling happens around the text's lower-left at (width/5, middle height), because the
        // bitmap is drawn upward from that point.
        canvas.translate(width / 5, getHeight() / 2);
        canvas.scale(textScale, textScale);
        canvas.drawBitmap(textBitmap, 0, -textBitmap.getHeight(), paint);
        canvas.restore();
        // A scale of 0 means none was set, as for the first sentence, and counts as 1. The earlier
        // composite eases in with the text: a stored 1.5 at textScale 0.5 gives 1.25.
        float semanticScale = result.getScale() != 0 ? result.getScale() : 1;
        semanticScale = 1 + (semanticScale - 1) * textScale;
        BitmapInfo semanticInfo = result.getBitmapInfo();
        if (semanticInfo == null) {
            return;
        }

        switch (result.getDirect()) {
            case 0:
                if (result.getBitmapInfo() != null) {
                    // Puts the composite's anchor at the current top-left of the scaled text,
                    // matching how initBitmap stacked it.
                    canvas.translate(width / 5, getHeight() / 2 - textBitmap.getHeight() * textScale);
                    canvas.scale(semanticScale, semanticScale);
                    canvas.drawBitmap(semanticInfo.getBitmap(), -semanticInfo.getBaseX(), -semanticInfo.getBaseY(), paint);
                }
                break;
            case 1:
                canvas.translate(width / 5, getHeight() / 2);
                // The quarter turn is animated together with the text scale and pivots on the
                // text's lower-left.
                canvas.rotate(-90 * textScale);
                canvas.scale(semanticScale, semanticScale);
                canvas.drawBitmap(semanticInfo.getBitmap(), -semanticInfo.getBaseX(), -semanticInfo.getBaseY(), paint);
                break;
            case 2:
                canvas.translate(width / 5, getHeight() / 2);
                // Pivots 10 px past the text's wrap width, the same point initBitmap turned
                // around; the draw offset undoes that shift.
                canvas.translate(textWidth  + 10, 0);
                canvas.rotate(90 * textScale);
                canvas.scale(semanticScale, semanticScale);
                canvas.drawBitmap(semanticInfo.getBitmap(), -semanticInfo.getBaseX() - textWidth - 10, -semanticInfo.getBaseY(), paint);
                break;
        }

    }


    public void start() {
        // A run still going is stopped first, so only one timer moves index and progress.
        stop();
        // One background thread; postInvalidate below hands the redraws back to the UI thread.
        service = Executors.newSingleThreadScheduledExecutor();
        startTime = System.currentTimeMillis();
        index = -1;
        // Fires every 40 ms, starting at once.
        service.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis() - startTime;
                // Needs at least one sentence; with an empty list get(-1) throws, and the executor
                // stops repeating a task that throws. Past the last end time the timer shuts
                // itself down and the last frame stays on screen.
                if (time > sentences.get(sentences.size() - 1).getEndTime()) {
                    if (service != null) {
                        service.shutdownNow();
                    }
                    return;
                }
                for (int i = 0; i < sentences.size(); i++) {

                    // The first sentence whose [start, end) span holds the time wins. Example: a
                    // span of 2000 to 4000 at time 2500 gives progress 0.25. During a gap no
                    // sentence matches, so index and progress keep their values.
                    if (sentences.get(i).getStartTime() <= time && sentences.get(i).getEndTime() > time) {
                        // index only moves forward.
                        if (i > index) {
                            index = i;
                        }
                        progress = 1.0f * (time - sentences.get(i).getStartTime()) / (sentences.get(i).getEndTime() - sentences.get(i).getStartTime());
                        Log.e("sentence", "index:" + index + "--time:" + time);
                        break;
                    }

                }
                postInvalidate();
            }
        }, 0, 40, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        if (service != null) {
            service.shutdownNow();
        }
    }

    public void setSentences(List<AsrCutResult> sentences) {
        if (sentences != null) {
            this.sentences.clear();
            // Start time of the last empty entry seen; 0 counts as no pause, so an empty entry at
            // time 0 does not change the next sentence.
            long tempTime = 0;
            // alternates between 1 and 2, starting with 1
            int direct = 2;
            boolean temp = false;

            for (int i = 0; i < sentences.size(); i++) {
                AsrCutResult result = sentences.get(i);
                result.setDirect(0);
                // Empty text marks a pause. The pause is dropped, and the next non-empty sentence
                // takes over its start time and gets direction 1 or 2, while other sentences get
                // 0. Example: an empty entry at 3000 followed by "b" gives "b" direction 1 and a
                // start of 3000.
                if (result.getFinalResult().equals("")) {
                    temp = true;
                    tempTime = result.getStartTime();
                } else {
                    if (temp && tempTime > 0) {
                        if (direct == 2) {
                            direct = 1;
                        } else {
                            direct = 2;
                        }
                        result.setDirect(direct);
                        result.setStartTime(tempTime);
                        tempTime = 0;
                        temp = false;
                    }
                    this.sentences.add(result);
                }
            }

            // Runs on every call and rebuilds all text bitmaps and composites.
            initBitmap();
        }
    }
}
