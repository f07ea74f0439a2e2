package com.torvatec.xiaoshihuoban.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.torvatec.xiaoshihuoban.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    /** Lays the view out at 400 x 100 px and draws it. */
    static void draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 100);
        view.draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void viewsDrawWhenBuiltByTheirOtherConstructors() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the empty search box draws its hint
        draw(new SearchView(activity));
        draw(new SearchView(activity, null, 0));
        // the trim bar draws its times over the track width it was given
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.VideoSeekWidth, "300px")
                .addAttribute(R.attr.VideoSeekHeight, "60px")
                .build();
        VideoThumbnailView thumb = new VideoThumbnailView(activity, attrs, 0);
        thumb.setTotalTime(60000);
        draw(thumb);
    }
}
