/*
 * Text input that, while it is empty, draws a search icon and a fixed hint centered together as
 * one group. Icon size, hint color and hint size come from layout attributes that are read before
 * the paint is created. The icon drawable is loaded on attach and released on detach.
 */
package com.torvatec.xiaoshihuoban.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.torvatec.xiaoshihuoban.R;

public class SearchView extends AppCompatEditText {

    private Drawable mDrawable;
    private Paint paint;
    /**
     * Icon edge in pixels, also the space kept before the hint text.
     */
    private float searchSize = 0;
    private float textSize = 0;
    private int textColor = 0xFF000000;

    public SearchView(Context context) {
        super(context);
        InitResource(context, null);
        InitPaint();
    }

    /**
     * The one used when inflating from layout. Each constructor reads the attributes and creates
     * the paint.
     */
    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before InitPaint, which copies textColor and textSize into the paint.
        InitResource(context, attrs);
        InitPaint();
    }


    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        InitResource(context, attrs);
        InitPaint();
    }


    /**
     * 关于资源的初始化
     */
    private void InitResource(Context context, AttributeSet attrs) {
        //通过属性集合配置文件,找到布局配置
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchView);
        //获取设备的像素密度
        float density = context.getResources().getDisplayMetrics().density;
        //在布局中找到属性,只有能找到才能进行绑定
        searchSize = typedArray.getDimension(R.styleable.SearchView_search_size, density * 15 + 0.5f);
        // Attributes missing from the layout fall back to these defaults.
        textColor = typedArray.getColor(R.styleable.SearchView_text_color, 0xff848484);
        textSize = typedArray.getDimension(R.styleable.SearchView_text_size, density * 14 + 0.5f);
        typedArray.recycle();
    }

    /**
     * 初始化画笔的一些属性
     */
    private void InitPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        //字体大小
        paint.setTextSize(textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制图标
        DrawSearchIcon(canvas);
    }

    /**
     * 绘制搜索图标
     */
    private void DrawSearchIcon(Canvas canvas) {
        // Only while empty; once the user types, nothing extra is drawn.
        if (getText().toString().length() == 0) {
            String hint = "请输入音乐名称";
            float textWidth = paint.measureText(hint);//获取画笔中字符的宽度
            float fontLeading = getFontLeading(paint);//获取字符的顶部和底部的距离
            //需要将字符串和icon一起拼接起来,所以刚开始就需要移动画布,移动的位置是(getWidth() - this.searchSize - textWidth - 15) / 2
            float size = (getWidth() - this.searchSize - textWidth - 15) / 2;
            // The group is icon, a 15 px gap, then the hint; with width 600, icon 45 and hint 200
            // the row starts at (600 - 45 - 200 - 15) / 2 = 170. y centers the icon vertically.
            float y = (getHeight() - searchSize) / 2;

            // The hint baseline is the bottom of a font-height box centered in the view, raised by
            // the descent: height 100, font height 40 and bottom 8 give 62, minus y because the
            // canvas is already shifted down by y.
            canvas.save();
            //横向绘制从哪里一点开始绘制
            canvas.translate(getScrollX() + size, getScrollY() + y);
            // The drawable is null if loading failed or the view was detached, and then only the
            // hint is drawn.
            if (mDrawable != null) {
                mDrawable.draw(canvas);
            }
            /**
             * 将Y轴分成两部分,让字符串的头出现在Y轴中间,也就是((getHeight()) / 2)
             * 再加上字符大小如果不加这个字符就出现在中下部分,如果有一部分字符是正文就看中各位置,会出现一部分字符跑出去的现象
             * 例如:一个字念正常,正好在中间,当加上一个正文也就是平时常写的汉字将会将这个字"顶"出去一部分,影响美观
             */
            canvas.drawText(hint, getScrollX() + searchSize + 15, getScrollY() + ((getHeight()) - ((getHeight()) - fontLeading) / 2) - paint.getFontMetrics().bottom - y, paint);
            canvas.restore();
        }
    }

    /**
     * attach:依附于,附着的意思 Window: 放在哪个Window里了..将View绑定到Window里
     * <p>
     * 加载搜索图标并设置其大小
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mDrawable == null) {
            try {
                // Loads once per attach; a failure is swallowed and leaves mDrawable null.
                this.mDrawable = ContextCompat.getDrawable(getContext(), R.mipmap.icon_search);
                // The bounds make the icon a searchSize square at the shifted origin.
                this.mDrawable.setBounds(0, 0, (int) searchSize, (int) searchSize);
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mDrawable != null) {
            // Dropping the callback and the reference lets the drawable go; the next attach loads
            // it again.
            mDrawable.setCallback(null);
            mDrawable = null;
        }
        super.onDetachedFromWindow();
    }

    public float getFontLeading(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Full glyph box height from top to bottom, used to center the hint.
        return fm.bottom - fm.top;
    }
}
