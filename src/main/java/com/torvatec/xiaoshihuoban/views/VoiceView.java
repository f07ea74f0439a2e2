package com.torvatec.xiaoshihuoban.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Volume visualiser of the record screen: one bar per recent volume, the newest on the right,
 * each as high as its volume (0 to 100; larger values are clamped). Volumes are taken only between
 * start() and stop(); addVolume may be called from any thread.
 */
public class VoiceView extends View {

    private static final float MAX_VOLUME = 100f;

    private final LinkedList<Double> volumes = new LinkedList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float barWidth;
    private final float barGap;
    private final float minBarHeight;
    private volatile boolean running;

    public VoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        barWidth = 3 * density;
        barGap = 2 * density;
        minBarHeight = 2 * density;
        paint.setColor(Color.parseColor("#FF4081"));
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Adds one volume reading and redraws. Ignored unless started.
     */
    public void addVolume(double volume) {
        if (!running) {
            return;
        }
        double value = Math.max(0, Math.min(MAX_VOLUME, volume));
        int max = maxBars();
        synchronized (volumes) {
            volumes.addLast(value);
            while (volumes.size() > max) {
                volumes.removeFirst();
            }
        }
        postInvalidate();
    }

    public void start() {
        running = true;
        postInvalidate();
    }

    public void stop() {
        running = false;
        postInvalidate();
    }

    /**
     * Stops taking volumes and clears the bars.
     */
    public void reSet() {
        running = false;
        synchronized (volumes) {
            volumes.clear();
        }
        postInvalidate();
    }

    private int maxBars() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return 1;
        }
        return Math.max(1, (int) ((width + barGap) / (barWidth + barGap)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) {
            return;
        }
        float centerY = getPaddingTop() + height / 2;
        float right = getWidth() - getPaddingRight();
        synchronized (volumes) {
            // Newest bar at the right edge, older ones to its left.
            int i = 0;
            for (Iterator<Double> it = volumes.descendingIterator(); it.hasNext(); i++) {
                double volume = it.next();
                float barHeight = Math.max(minBarHeight, (float) (volume / MAX_VOLUME) * height);
                float barRight = right - i * (barWidth + barGap);
                float barLeft = barRight - barWidth;
                if (barLeft < getPaddingLeft()) {
                    break;
                }
                rect.set(barLeft, centerY - barHeight / 2, barRight, centerY + barHeight / 2);
                canvas.drawRoundRect(rect, barWidth / 2, barWidth / 2, paint);
            }
        }
    }
}
