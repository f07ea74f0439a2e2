/*
 * Static string helpers: format checks for a mobile number, a colour code, URL presence and
 * emptiness, punctuation stripping, and two ways of turning text into a Bitmap. textAsBitmap wraps
 * text at a fixed width using a font chosen from a TypefaceBean. fromText draws a single line
 * scaled so its width matches a given video width. In both renderers an unparsable colour string
 * falls back to white.
 */
package com.torvatec.xiaoshihuoban.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.torvatec.xiaoshihuoban.bean.TypefaceBean;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    public static boolean isMobile(String mobile)
    {
        // Matches exactly 11 digits: a leading 1, then one of 3, 4, 5, 7 or 8, then nine more
        // digits; the anchors reject any extra characters.
        Pattern p = Pattern.compile("^[1][34578][0-9]{9}$");
        return p.matcher(mobile).matches();
    }

    /**
     *
     *  判断字符串是否有效
     */
    public static boolean isStringValidate(String s){
        // Null, the empty string and the literal words "null" and "undefined" in any case all
        // count as invalid.
        if(isStrNull(s)||s.equalsIgnoreCase("null")||s.equalsIgnoreCase("undefined")){
            return false;
        }else {
            return true;
        }

    }

    /**
     * 判断字符串是否为空
     */
    public static boolean isStrNull(String string){
        if(null==string||string.equals("")){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 去除标点符号
     * @param value
     * @return
     */
    public static String removePunctuation(String value){
        //这句话能去除绝大部分常见的标点。
        return value.replaceAll("\\p{P}", "");
    }

    /**
     * 字体动态生成
     * @param context
     * @param text
     * @param typeBean
     * @param color
     * @return
     */
    public static Bitmap textAsBitmap(Context context, String text,TypefaceBean typeBean,String color) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);

        String path = typeBean.getPath();

        try {
            Typeface typeface = null;
            // Type 2 means path is a font file on disk, loaded only if that file exists; any other
            // type treats path as a file name under the app's fonts/ assets.
            if(typeBean.getType() == 2){
                if(!isStrNull(path)){
                    File fontFile = new File(path);
                    if(fontFile.exists()){
                        typeface = Typeface.createFromFile(fontFile);
                    }
                }
            }else{
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + path);
            }
            // When no typeface was produced, for example a type-2 path that is empty or missing,
            // the bundled fonts/simfang.ttf is used; if loading throws instead, the catch leaves
            // the paint's default typeface.
            typeface = (typeface != null) ? typeface :  Typeface.createFromAsset(context.getAssets(),"fonts/simfang.ttf");
            textPaint.setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }

        textPaint.setFakeBoldText(true);
        int colorInt = Color.WHITE;
        try {
            // A null or unparsable colour string throws here and is swallowed, so the text stays
            // white.
            colorInt = Color.parseColor(color);
        } catch (Exception e) {
        }
        textPaint.setColor(colorInt);
        textPaint.setTextSize(DisplayUtil.dip2px(context,15));
        // Lines wrap at 400 px and the bitmap takes the layout's width and total height, so longer
        // text gives a taller bitmap rather than a wider one.
        StaticLayout layout = new StaticLayout(text, textPaint, 400, Layout.Alignment.ALIGN_NORMAL, 0, 0, true);
        Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(0, 0);
        layout.draw(canvas);
        return bitmap;
    }

    /**
     * 生成文字的图片
     */
    public static Bitmap fromText(Context context, String mTitle, Typeface typeface, String color, int videoWidth) {
        float textSize = 30;

        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        if(typeface != null)  paint.setTypeface(typeface);
        int colorInt = Color.WHITE;
        try {
            colorInt = Color.parseColor(color);
        } catch (Exception e) {
        }
        paint.setColor(colorInt);

        Rect rect = new Rect();
        paint.getTextBounds(mTitle, 0, mTitle.length(), rect);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        int fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
        int textWidth = (int) paint.measureText(mTitle);  //文字总宽度

        // The scale makes the drawn text exactly videoWidth wide; e.g. text measuring 300 px at
        // size 30 with videoWidth 720 gives scale 2.4, a 720-px-wide bitmap, and a height of
        // fontTotalHeight × 2.4.
        float scale = videoWidth * 1.0f / (1.0f * textWidth);

        Bitmap bitmap = Bitmap.createBitmap((int)(textWidth * scale), (int)(fontTotalHeight * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // ascent is negative, so leading − ascent is the distance from the top to the baseline;
        // the translate runs before canvas.scale, so this offset is in bitmap pixels and must be
        // multiplied by scale here.
        float dis = (fontMetrics.leading - fontMetrics.ascent) * scale;
        canvas.translate(0, dis);    // 下移
        canvas.scale(scale, scale);
        canvas.drawText(mTitle, 0, 0, paint);
        canvas.save();
        return bitmap;
    }


    /**
     * 验证是否是颜色字符串
     * 示例:#88ff0000    #ff0000
     * @param colorString
     * @return
     */
    public static boolean checkColorString(String colorString){
        boolean isMatch = false;
        if(colorString != null){
                // Accepts #RRGGBB or #AARRGGBB hex digits in either case; null returns false.
                isMatch = Pattern.matches("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$", colorString);
        }
        return isMatch;
    }



    /**
     * 判断字符串中是否有url
     */
    public static boolean haveUrl(String text)
    {
        // An optional scheme or www prefix, then the shortest run of non-whitespace, non-CJK
        // characters before a dot and one of the listed endings, then any trailing such
        // characters; e.g. in "see abc.com/x" the match is "abc.com/x".
        String regex = "(http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);

        // Returns true on the first non-empty match; with no match the result is false.
        while (matcher.find()) {
            if (matcher.group(0).length() > 0) return true;
        }

        Matcher matcher2 = pattern.matcher(text);
        while (matcher2.find()) {
            if (matcher2.group(0).length() > 0) return true;
        }
        return false;
    }
}
