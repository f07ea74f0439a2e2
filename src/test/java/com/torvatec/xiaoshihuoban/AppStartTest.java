/*
 * Robolectric smoke tests that launch three screens and check their first state. Each test builds
 * its activity through setup(), which runs create, start and resume, and then reads visibility or
 * background straight from the view tree.
 */
package com.torvatec.xiaoshihuoban;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvatec.xiaoshihuoban.activity.VideoMakeActivity;
import com.torvatec.xiaoshihuoban.activity.VideoPreviewActivity;
import com.torvatec.xiaoshihuoban.demo.DemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsIdleWithRecordButtonAndMenu() {
        // isShown is true only if the view and every ancestor are visible, so these checks also
        // catch a hidden parent.
        VideoMakeActivity activity = Robolectric.buildActivity(VideoMakeActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.img_record).isShown());
        assertTrue(activity.findViewById(R.id.cl_import).isShown());
        assertTrue(activity.findViewById(R.id.cl_found).isShown());
        // The countdown, loading overlay and next-step button belong to later states, so an idle
        // launcher must not show any of them.
        assertFalse(activity.findViewById(R.id.rl_count).isShown());
        assertFalse(activity.findViewById(R.id.rl_loading).isShown());
        assertFalse(activity.findViewById(R.id.tv_next_step).isShown());
    }

    @Test
    public void demoChoiceShowsItsLabelAndHidesTheOther() {
        DemoActivity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
        // Picking the picture option shows its bottom label and removes the video one entirely:
        // GONE, not INVISIBLE.
        activity.findViewById(R.id.rl_choose_picture).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_choose_picture_bottom).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_choose_video_bottom).getVisibility());
        // ButterKnife lets the next tap through once the main looper has run.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Switching to video reverses both visibilities, so the two labels behave as a single
        // choice.
        activity.findViewById(R.id.rl_choose_video).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_choose_video_bottom).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_choose_picture_bottom).getVisibility());
    }

    @Test
    public void previewScreenShowsItsBlackLayout() {
        VideoPreviewActivity activity = Robolectric.buildActivity(VideoPreviewActivity.class).setup().get();
        // The first child of the content frame is the root of the layout the activity set.
        View shown = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // An exact class comparison, so a subclass of FrameLayout would fail it.
        assertEquals(FrameLayout.class, shown.getClass());
        // The cast expects a plain colour background; any other drawable throws ClassCastException
        // and fails the test.
        assertEquals(Color.BLACK, ((ColorDrawable) shown.getBackground()).getColor());
    }
}
