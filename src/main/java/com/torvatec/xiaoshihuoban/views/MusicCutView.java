/*
 * Draws a strip of vertical bars with random heights that the user drags sideways to pick where a
 * clip of needTime milliseconds starts inside a track of totalTime milliseconds. onSizeChanged
 * builds the bars and the drag limit. onTouchEvent turns the horizontal offset into a start time
 * for the ScrollListener. onDraw paints the bars that are on screen, and after playMusic it fills
 * them left to right in the accent color over needTime.
 */
package com.torvatec.xiaoshihuoban.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torvatec.xiaoshihuoban.Utils.DisplayUtil;
import com.torvatec.xiaoshihuoban.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MusicCutView extends View {
    private static final String TAG = MusicCutView.class.getCanonicalName();
    private Paint paintBg;
    private Paint paintForground;
    private int mWidth;
    private int mHeight;
    /**
     * One random half-height per bar, in pixels; bars sit two stroke widths apart and are mirrored
     * around the vertical center.
     */
    private List<Integer> listNum = new ArrayList<>();
    private float startX;
    /**
     * Horizontal offset of the bar strip, held between -maxMove and 0; its size maps linearly to
     * the chosen start time.
     */
    private float moveX;
    private int strokeWidth;
    private boolean isMoving;
    private long totalTime;
    private long needTime;
    private ScrollListener listener;
    /**
     * Pointer x of the previous touch event, so each ACTION_MOVE adds only the distance moved
     * since the last one.
     */
    private float oldX;


    /**
     * Offset in pixels that stands for starting at totalTime - needTime, because the view width
     * stands for needTime.
     */
    private float maxMove;
    private int progress;
    private boolean play;
    private long playMusicTime;


    public MusicCutView(Context context) {
        super(context);
        initPaints();
    }

    public MusicCutView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public MusicCutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        paintBg = new Paint();
        paintBg.setAntiAlias(true);
        paintBg.setColor(Color.parseColor("#FF888888"));
        paintForground = new Paint();
        paintForground.setAntiAlias(true);
        paintForground.setColor(Color.parseColor("#FFFD4539"));
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.mWidth = w;
        this.mHeight = h;
        strokeWidth = DisplayUtil.dip2px(getContext(), 3);
        // The bars cover the whole track: the strip is totalTime/needTime view widths long and
        // each bar takes 2 * strokeWidth. Example: total 60000, need 15000, width 1000 and stroke
        // 9 give 4000 / 18 + 1 = 223 bars. Bars are built only here, so setTime must run before
        // the view is sized; with both times still 0 the expression is NaN, which casts to 0 bars.
        int num = (int) (1.0 * totalTime / needTime * mWidth / strokeWidth / 2 + 1);
        listNum.clear();
        for (int i = 0; i < num; i++) {
            // Heights run from 5dp up to just under mHeight/2 - 10dp, so each mirrored bar stays
            // inside the view.
            int v = (int) (Math.random() * (mHeight / 2 - DisplayUtil.dip2px(getContext(), 15)) + DisplayUtil.dip2px(getContext(), 5));
            listNum.add(v);
        }

        // Example: width 1000, total 60000 and need 15000 give a maxMove of 3000 px.
        maxMove = 1f * mWidth * (totalTime - needTime) / needTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paintBg.setStrokeWidth(strokeWidth);
        paintForground.setStrokeWidth(strokeWidth);
        paintBg.setColor(Color.parseColor("#FF888888"));
        canvas.save();
        // Shift by the drag offset and move the origin to the vertical middle, so each bar runs
        // from +h to -h.
        canvas.translate(moveX, mHeight / 2);
        long time = System.currentTimeMillis() - playMusicTime;
        for (int i = 0; i < listNum.size(); i++) {
            // Only bars whose shifted x falls strictly inside the view are drawn.
            if (moveX + i * strokeWidth * 2 > 0 && moveX + i * strokeWidth * 2 < mWidth) {
                // While playing, the view width is swept over needTime ms; a bar turns
                // accent-colored once its on-screen x is behind mWidth * elapsed / needTime.
                if (play && moveX + i * strokeWidth * 2 < mWidth * time / needTime) {
                    canvas.drawLine(i * strokeWidth * 2, listNum.get(i), i * strokeWidth * 2, -listNum.get(i), paintForground);
                } else {
                    canvas.drawLine(i * strokeWidth * 2, listNum.get(i), i * strokeWidth * 2, -listNum.get(i), paintBg);
                }
            }
        }
        // Redraw every frame until needTime has passed, then leave playback mode so the bars go
        // back to grey.
        if (play && time < needTime) {
            invalidate();
        } else {
            play = false;
        }
        canvas.restore();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        // setTime may have run before the width was known, which leaves maxMove at 0; it is
        // recomputed now that mWidth is set.
        if (maxMove <= 0) {
            maxMove = 1f * mWidth * (totalTime - needTime) / needTime;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                oldX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float addX = x - oldX;
                moveX += addX;
                LogUtil.e(TAG, "位置：" + moveX + "--addX: " + addX + "-- maxMove:" + maxMove);
                // The update fires only while the unclamped offset is in range, which is checked
                // before the clamp below. Example: moveX -1500, maxMove 3000 and total - need
                // 45000 report 22500 ms.
                if (moveX <= 0 && moveX > -maxMove) {
                    invalidate();
                    long time = (long) ((totalTime - needTime) * Math.abs(moveX) / maxMove);
                    if (listener != null) {
                        listener.scrollUpdate(time);
                    }
                    isMoving = true;
                }
                if (moveX > 0) {
                    moveX = 0;
                }
                if (moveX < -maxMove) {
                    moveX = (int) -maxMove;
                }
                oldX = x;
                break;
            case MotionEvent.ACTION_UP:
                // scrollEnd is sent only if a move inside the range happened since the last
                // release.
                if (isMoving && listener != null) {
                    long t = (long) ((totalTime - needTime) * Math.abs(moveX) / maxMove);
                    listener.scrollEnd(t);
                }
                isMoving = false;
                break;
        }

        // Consuming every event keeps the MOVE and UP events coming to this view.
        return true;
    }


    public void setTime(long totalTime, long needTime) {
        this.totalTime = totalTime;
        this.needTime = needTime;
        maxMove = 1f * mWidth * (totalTime - needTime) / needTime;
        invalidate();
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    public void playMusic() {
        play = true;
        playMusicTime = System.currentTimeMillis();
        invalidate();
    }

    public interface ScrollListener {
        void scrollUpdate(long time);

        void scrollEnd(long time);
    }
}
