/*
 * Ring progress indicator. It draws a full background ring, then a foreground arc from the top,
 * clockwise, whose sweep is the progress percent of 360 degrees. Colours and stroke width come
 * from XML attributes in the constructor and are baked into two paints. onDraw recomputes the
 * geometry from the current size each time. setProgress stores the value and schedules a redraw.
 */
package com.torvatec.xiaoshihuoban.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.Utils.DisplayUtil;

public class CircleProgressView extends View {


    private Paint mRingPaint;
    private Paint mRingPaintBg;
    private int mXCenter;
    private int mYCenter;
    private int mProgress;
    private float mRingRadius;
    private int mRingColor;
    private int mRingBgColor;
    private float mStrokeWidth;

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        initVariable();
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        initVariable();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressView, 0, 0);
        // Reads by position in the CircleProgressView styleable: index 2 is the stroke width, 1
        // the ring colour and 0 the background colour. Defaults are 10px and opaque white.
        mStrokeWidth = typedArray.getDimension(2, 10);
        mRingColor = typedArray.getColor(1, 0xFFFFFFFF);
        mRingBgColor = typedArray.getColor(0, 0xFFFFFFFF);
        typedArray.recycle();
    }

    private void initVariable() {

        mRingPaintBg = new Paint();
        mRingPaintBg.setAntiAlias(true);
        mRingPaintBg.setColor(mRingBgColor);
        mRingPaintBg.setStyle(Paint.Style.STROKE);
        mRingPaintBg.setStrokeWidth(mStrokeWidth);

        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);  //设置画笔为抗锯齿
        mRingPaint.setColor(mRingColor);  //设置画笔颜色
        mRingPaint.setStyle(Paint.Style.STROKE);  //设置画笔风格，空心或者实心
        mRingPaint.setStrokeWidth(mStrokeWidth);  //设置画笔的宽度

    }

    @Override
    protected void onDraw(Canvas canvas) {
        mXCenter = getWidth() / 2; //获取圆心的x坐标
        mYCenter = getHeight() / 2; //圆心y坐标
        // The radius comes from the width alone: half the width minus 3dp, converted by
        // DisplayUtil.
        mRingRadius = mXCenter - DisplayUtil.dip2px(getContext(), 3.0f);  //圆环的半径
        RectF mCircleRectBg = new RectF();
        mCircleRectBg.left = mXCenter - mRingRadius;
        mCircleRectBg.top = mYCenter - mRingRadius;
        // right = left + 2r = centre + r, so the square is centred on the view.
        mCircleRectBg.right = mRingRadius * 2 + (mXCenter - mRingRadius);
        mCircleRectBg.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);
        canvas.drawArc(mCircleRectBg, 0, 360, false, mRingPaintBg); //绘制空心圆或 空心扇形

        // Zero or negative progress leaves only the background ring.
        if (mProgress > 0) {
            RectF mCircleRect = new RectF();
            mCircleRect.left = mXCenter - mRingRadius;
            mCircleRect.top = mYCenter - mRingRadius;
            mCircleRect.right = mRingRadius * 2 + (mXCenter - mRingRadius);
            mCircleRect.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);
            // Starts at -90 degrees, which is 12 o'clock. For example, progress 25 sweeps 25 / 100
            // * 360 = 90 degrees, a quarter turn clockwise.
            canvas.drawArc(mCircleRect, -90, ((float) mProgress / 100) * 360, false, mRingPaint); //绘制空心圆或 空心扇形
        }

    }

    /**
     * The value is not clamped. postInvalidate can be called from any thread and schedules onDraw
     * on the UI thread.
     */
    public void setProgress(int mProgress) {
        this.mProgress = mProgress;
        postInvalidate();
    }
}
