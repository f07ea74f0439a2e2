/*
 * Draws a video trim selector: two handle bitmaps on a bar seekWidth wide and seekHeight tall,
 * centered horizontally, with the track outside the handles dimmed and each handle's time printed
 * beneath. The handle rectangles are created on the first layout, so touch and draw rely on layout
 * having run. Touch events drag whichever handle was hit, clamped to the track and to each other.
 * On release, a listener gets start and end scaled from pixels to totalTime.
 */
package com.torvatec.xiaoshihuoban.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.Utils.DateUtil;
import com.torvatec.xiaoshihuoban.Utils.DisplayUtil;

public class VideoThumbnailView extends View {

    private Paint mPaint;
    /**
     * Set once from the first layout with a nonzero width; a nonzero value also means the handles
     * exist.
     */
    private int mWidth, mHeight;
    /**
     * Left and right handle rectangles in view pixels; the left handle's left edge and the right
     * handle's right edge mark the selection.
     */
    private RectF rectF, rectF2;
    private float downX;
    private boolean scrollLeft, scrollRight;
    /**
     * Set by any handle move, so release reports only gestures that actually dragged.
     */
    boolean scrollChange;
    private Bitmap bitmap, bitmapRight;
    private int rectWidth;
    /**
     * Closest spacing allowed between the handles, equal to the handle width.
     */
    private int minPx;
    private Paint timePaint;
    /**
     * Length of the whole track in whatever unit the caller passes; start and end times come out
     * in the same unit.
     */
    private long totalTime;

    private int seekWidth, seekHeight;

    public VideoThumbnailView(Context context) {
        super(context);
        init();
    }

    public VideoThumbnailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VideoThumbnailView, 0, 0);

        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.VideoThumbnailView_VideoSeekHeight://自定义高度
                    seekHeight = typedArray.getDimensionPixelSize(attr, 0);
                    break;
                // Read by both constructors that take attributes. With the one-argument
                // constructor seekWidth stays 0.
                case R.styleable.VideoThumbnailView_VideoSeekWidth:
                    seekWidth = typedArray.getDimensionPixelSize(attr, 0);
                    break;
            }
        }
        typedArray.recycle();

        init();
    }

    public VideoThumbnailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VideoThumbnailView, defStyleAttr, 0);

        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.VideoThumbnailView_VideoSeekHeight://自定义高度
                    seekHeight = typedArray.getDimensionPixelSize(attr, 0);
                    break;
                case R.styleable.VideoThumbnailView_VideoSeekWidth:
                    seekWidth = typedArray.getDimensionPixelSize(attr, 0);
                    break;
            }
        }
        typedArray.recycle();

        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // This stroke width sets the thickness of the two lines joining the handles in onDraw.
        mPaint.setStrokeWidth(DisplayUtil.dip2px(getContext(), 4));

        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.video_cut_left);
        bitmapRight = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_cut_right);
        // Handle width and text size are raw pixels, not scaled by density.
        rectWidth = 20;
        minPx = rectWidth;

        timePaint = new Paint();
        timePaint.setAntiAlias(true);
        timePaint.setColor(getResources().getColor(R.color.t_user_center));
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setTextSize(24);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Positions the handles only once, so later layouts keep dragged positions. Example: width
        // 1080 and seekWidth 900 put the track at 90..990, the left handle at 90..110 and the
        // right at 970..990; the int division floors an odd difference.
        if (mWidth == 0) {
            mWidth = getWidth();
            mHeight = getHeight();

            rectF = new RectF();
            rectF.left = (mWidth - seekWidth) / 2;
            rectF.top = 0;
            rectF.right = rectF.left + rectWidth;
            rectF.bottom = seekHeight;

            rectF2 = new RectF();
            rectF2.top = 0;
            rectF2.right = (mWidth + seekWidth) / 2;
            rectF2.left = rectF2.right - rectWidth;
            rectF2.bottom = seekHeight;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        move(event);
        // Returning false on ACTION_DOWN when no handle was hit means the view gets no further
        // events of that gesture.
        return scrollLeft || scrollRight;
    }

    private boolean move(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // The hit zone is the handle widened by rectWidth/2 = 10 px on each side; when
                // both handles are hit, moves drag only the left one.
                if (downX > rectF.left - rectWidth / 2 && downX < rectF.right + rectWidth / 2) {
                    scrollLeft = true;
                }
                if (downX > rectF2.left - rectWidth / 2 && downX < rectF2.right + rectWidth / 2) {
                    scrollRight = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downX = 0;
                scrollLeft = false;
                scrollRight = false;
                if (scrollChange && onScrollBorderListener != null) {
                    // Maps the offset from the track start to time. Example: track start 90,
                    // seekWidth 900, totalTime 60000 and rectF.left 315 give 225*60000/900 =
                    // 15000; end uses the right handle's outer edge, so the full track gives
                    // totalTime.
                    long start = (long) ((rectF.left - (mWidth - seekWidth) / 2) * totalTime / seekWidth);
                    long end = (long) ((rectF2.right - (mWidth - seekWidth) / 2) * totalTime / seekWidth);
                    onScrollBorderListener.onScrollStateChange(start, end);
                }
                // Reset so a later tap without movement reports nothing.
                scrollChange = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                // Distance is measured from the previous event, not the press point, because downX
                // is updated after every move.
                float distance = moveX - downX;

                if (scrollLeft) {
                    rectF.left += distance;
                    rectF.right += distance;

                    if (rectF.left < (mWidth - seekWidth) / 2) {
                        rectF.left = (mWidth - seekWidth) / 2;
                        rectF.right = rectF.left + rectWidth;
                    }
                    // The left handle may advance until its left edge is minPx short of the right
                    // handle's right edge, where it sits on the right handle.
                    if (rectF.left > (rectF2.right - minPx)) {
                        rectF.left = (rectF2.right - minPx);
                        rectF.right = rectF.left + rectWidth;
                    }
                    scrollChange = true;
                    invalidate();
                } else if (scrollRight) {
                    rectF2.left += distance;
                    rectF2.right += distance;

                    // The right handle stops at the track end, and no closer than 2*minPx = 40 px
                    // from the left handle's left edge, where the two handles touch.
                    if (rectF2.right > (mWidth + seekWidth) / 2) {
                        rectF2.right = (mWidth + seekWidth) / 2;
                        rectF2.left = rectF2.right - rectWidth;
                    }
                    if (rectF2.right < (rectF.left + minPx * 2)) {
                        rectF2.right = (rectF.left + minPx * 2);
                        rectF2.left = rectF2.right - rectWidth;
                    }
                    scrollChange = true;
                    invalidate();
                }

                // Once a clamp stops the handle, finger travel past the limit is discarded, so
                // reversing direction moves the handle at once.
                downX = moveX;
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Opaque red serves as the handle paint and the colour of the selection's top and bottom
        // lines.
        mPaint.setColor(Color.parseColor("#FFFD4539"));
        // Integer copies of the handle bounds feed only the time labels, so labels use truncated
        // pixels.
        Rect rect = new Rect();
        rect.left = (int) rectF.left;
        rect.top = (int) rectF.top;
        rect.right = (int) rectF.right;
        rect.bottom = (int) rectF.bottom;
        canvas.drawBitmap(bitmap, null, rectF, mPaint);
        Rect rect2 = new Rect();
        rect2.left = (int) rectF2.left;
        rect2.top = (int) rectF2.top;
        rect2.right = (int) rectF2.right;
        rect2.bottom = (int) rectF2.bottom;
        canvas.drawBitmap(bitmapRight, null, rectF2, mPaint);
        canvas.drawLine(rectF.right, DisplayUtil.dip2px(getContext(), 2), rectF2.left, DisplayUtil.dip2px(getContext(), 2), mPaint);
        canvas.drawLine(rectF.right, seekHeight - DisplayUtil.dip2px(getContext(), 2), rectF2.left, seekHeight - DisplayUtil.dip2px(getContext(), 2), mPaint);
        // Translucent gray dims the track from its start to the left handle and from the right
        // handle to its end, inset 3 dp top and bottom.
        mPaint.setColor(Color.parseColor("#99313133"));
        RectF rectF3 = new RectF();
        rectF3.left = (mWidth - seekWidth) / 2;
        rectF3.top = 0 + DisplayUtil.dip2px(getContext(), 3);
        rectF3.right = rectF.left;
        rectF3.bottom = seekHeight - DisplayUtil.dip2px(getContext(), 3);
        canvas.drawRect(rectF3, mPaint);
        RectF rectF4 = new RectF();
        rectF4.left = rectF2.right;
        rectF4.top = DisplayUtil.dip2px(getContext(), 3);
        rectF4.right = (mWidth + seekWidth) / 2;
        rectF4.bottom = seekHeight - DisplayUtil.dip2px(getContext(), 3);
        canvas.drawRect(rectF4, mPaint);

        canvas.save();
        canvas.translate(0, seekHeight);
        Paint.FontMetrics fontMetrics = timePaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // The baseline puts the text's vertical middle 30 px below the bar, since the middle lies
        // (top+bottom)/2 from the baseline.
        int i = (int) (30 - top / 2 - bottom / 2);
        // The math is all integer with a long totalTime, so the quotient truncates; the labels are
        // centered on the left handle's left edge and the right handle's right edge.
        String start = DateUtil.getTime((rect.left - (mWidth - seekWidth) / 2) * totalTime / seekWidth, "mm:ss");
        canvas.drawText(start, rect.left, i, timePaint);
        String end = DateUtil.getTime((rect2.right - (mWidth - seekWidth) / 2) * totalTime / seekWidth, "mm:ss");
        canvas.drawText(end, rect2.right, i, timePaint);
        canvas.restore();
    }

    private OnScrollBorderListener onScrollBorderListener;

    public void setOnScrollListener(OnScrollBorderListener onScrollBorderListener) {
        // The listener is called only on release after a drag.
        this.onScrollBorderListener = onScrollBorderListener;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
        // Redraws so the labels reflect the new length; handles keep their pixel positions.
        invalidate();
    }

    public interface OnScrollBorderListener {
        /**
         * start and end are in totalTime's unit, taken from the left handle's left edge and the
         * right handle's right edge.
         */
        void onScrollStateChange(long start, long end);
    }

}
