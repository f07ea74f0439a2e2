/*
 * Drives each video screen under Robolectric on real clips made by ffmpeg through VideoHost, then
 * reads the written files back with ffprobe for length, picture size, sound and colour. Screens
 * hand work to each other by intents and by the state behind VideoMergeUtil.getInfo() and
 * JointVideoUtil.getInfo(). A test takes the intent a screen started, builds the next activity
 * from it, and pauses and resumes the earlier screen so it picks up what the later one stored.
 * VideoHost's MediaProvider maps ids to file paths in a static map, so mediaStore() is called
 * before any pick that goes through a content uri.
 */
package com.torvatec.xiaoshihuoban.video;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lansosdk.box.VideoLayer;
import com.lansosdk.videoeditor.DrawPadView;
import com.torvatec.xiaoshihuoban.Constants;
import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.Utils.JointVideoUtil;
import com.torvatec.xiaoshihuoban.Utils.VideoMergeUtil;
import com.torvatec.xiaoshihuoban.activity.PicEditActivity;
import com.torvatec.xiaoshihuoban.activity.PreviewActivity;
import com.torvatec.xiaoshihuoban.activity.SuccessActivity;
import com.torvatec.xiaoshihuoban.activity.VideoJointActivity;
import com.torvatec.xiaoshihuoban.activity.VideoMergeActivity;
import com.torvatec.xiaoshihuoban.activity.VideoSeekActivity;
import com.torvatec.xiaoshihuoban.activity.VideoSpeedChangeActivity;
import com.torvatec.xiaoshihuoban.activity.VideoSuccessActivity;
import com.torvatec.xiaoshihuoban.bean.VideoMergeBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Supplier;

import static com.torvatec.xiaoshihuoban.TestSupport.*;
import static com.torvatec.xiaoshihuoban.video.VideoHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video jobs, each through its screens on real files read back with ffprobe, then the rules
 * they rest on: the cut range, the picture time, the order of merged parts and the refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    @Before
    public void setUp() {
        openTapLock();
    }

    @After
    public void tearDown() {
        // Both utilities hold the parts stored by earlier screens behind static getInfo() calls;
        // destroying them after every test keeps one test's parts out of the next, which is what
        // lets cutRefusesAFileWithoutDuration expect an empty part 1.
        VideoMergeUtil.destroy();
        JointVideoUtil.destroy();
    }

    /**
     * Source 103 makes the cut screen store its result as part 1 of the merge, read back at the
     * end; source 104 stores it as part 2, as the range test shows.
     */
    @Test
    public void cutVideoStoresTheSelectedRangeAsMergePart() throws Exception {
        File src = video(4, true);
        VideoSeekActivity a = seekScreen(src, 103);
        TextView selected = a.findViewById(R.id.tv_second_selected);
        assertEquals("已经选择00:04s", selected.getText().toString());
        ViewGroup thumbs = a.findViewById(R.id.ll_seek);
        // video() registered a frame for every millisecond of the 4 s clip, so the strip can build
        // its thumbnails; this length gives five of them.
        assertEquals(5, thumbs.getChildCount());

        // drag the handles a quarter of the track inwards each: 1 s .. 3 s
        View bar = a.findViewById(R.id.v_thumb);
        float track = thumbs.getWidth();
        // left is where the thumbnail strip starts inside the handle bar, taking the strip as
        // centred in it; for example a 440 px bar over a 400 px strip gives 20. Each drag grabs a
        // handle 5 px inside its end and moves it a quarter of the track, which is 1 s of the 4 s
        // clip, so 0..4 s becomes 1..3 s.
        float left = (bar.getWidth() - track) / 2;
        drag(bar, left + 5, track / 4);
        drag(bar, left + track - 5, -track / 4);
        assertEquals("已经选择00:02s", selected.getText().toString());

        // play the range: the play icon comes back when the range has played
        surfaceFor(a.findViewById(R.id.textureRender));
        View play = a.findViewById(R.id.img_play);
        play.performClick();
        idle();
        assertEquals(View.GONE, play.getVisibility());
        // The range is 2 s, so 2100 ms of main-looper time lets it play out with 100 ms to spare
        // before the icon must be back.
        idleMs(2100);
        assertEquals(View.VISIBLE, play.getVisibility());

        a.findViewById(R.id.tv_next_step).performClick();
        // The dialog holding the circleP view shows on the click itself, before any looper time
        // passes, and must be closed once the screen finishes.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertNotNull(progress.findViewById(R.id.circleP));
        idleUntil(a::isFinishing, 30000);
        assertFalse(progress.isShowing());

        VideoMergeBean part = VideoMergeUtil.getInfo().getPart1();
        // Type 2 marks a video part, type 1 a picture; the show time and the written file must
        // both match the 2 s range, and the file keeps the source's 320x240.
        assertEquals(2, part.getType());
        assertEquals(2000, part.getShowTime(), 60);
        assertEquals(2.0, probeDuration(part.getPath()), 0.15);
        assertEquals("320x240", size(part.getPath()));
    }

    @Test
    public void speedChangeRetimesTheVideoForTheResultScreen() throws Exception {
        File src = video(4, true);
        VideoSpeedChangeActivity a = Robolectric.buildActivity(VideoSpeedChangeActivity.class,
                new Intent().putExtra("videopath", src.getAbsolutePath())).setup().get();
        TextView speed = a.findViewById(R.id.tv_speed);
        View menu = a.findViewById(R.id.ll_speed);
        // Tapping the speed label opens the ll_speed menu; picking 2.0X closes it and writes the
        // new speed into the label.
        speed.performClick();
        idle();
        assertEquals(View.VISIBLE, menu.getVisibility());
        a.findViewById(R.id.tv_speed_20).performClick();
        idle();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals("2.0X", speed.getText().toString());

        // the preview plays the 4 s video in 2 s
        surfaceFor(a.findViewById(R.id.texture));
        View play = a.findViewById(R.id.img_play);
        play.performClick();
        // Timing starts once the icon has hidden: at 2x the 4 s clip lasts 2 s, so it is still
        // playing at 1800 ms and done by 2200 ms.
        idleUntil(() -> play.getVisibility() == View.GONE, 10000);
        idleMs(1800);
        assertEquals(View.GONE, play.getVisibility());
        idleMs(400);
        assertEquals(View.VISIBLE, play.getVisibility());

        a.findViewById(R.id.tv_save).performClick();
        // rl_loading shows on the click; when the export ends the screen finishes and hands the
        // new file to VideoSuccessActivity, which must be half the length, the same size and still
        // carry sound.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_loading).getVisibility());
        idleUntil(a::isFinishing, 30000);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoSuccessActivity.class.getName(), next.getComponent().getClassName());
        String out = next.getStringExtra("videopath");
        assertEquals(2.0, probeDuration(out), 0.15);
        assertEquals("320x240", size(out));
        assertTrue(hasSound(out));
    }

    @Test
    public void speedPreviewPlaysAgainAfterTheAppReturnsAndBackDuringSaveLeavesTheExportItsSource() throws Exception {
        File src = video(2, true);
        ActivityController<VideoSpeedChangeActivity> c = Robolectric.buildActivity(VideoSpeedChangeActivity.class,
                new Intent().putExtra("videopath", src.getAbsolutePath())).setup();
        VideoSpeedChangeActivity a = c.get();
        surfaceFor(a.findViewById(R.id.texture));
        View play = a.findViewById(R.id.img_play);
        play.performClick();
        idleUntil(() -> play.getVisibility() == View.GONE, 10000);

        // to the background mid-preview and back: the preview can be started again
        c.pause().resume();
        // The pause must leave the play icon visible, so the next click starts a fresh preview.
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        idleUntil(() -> play.getVisibility() == View.GONE, 10000);

        // save, then back at once: the file stays until the export is done with it
        a.findViewById(R.id.tv_save).performClick();
        idle();
        a.findViewById(R.id.img_arrow).performClick();
        c.pause().stop().destroy();
        // Checked straight after destroy, the source still exists; only later, within 30 s of
        // looper time, is it removed.
        assertTrue(src.exists());
        idleUntil(() -> !src.exists(), 30000);
    }

    /**
     * video_time 3000 is what the label shows as 00:03; the thumbnail comes from the frame
     * answerFor registered for the clip.
     */
    @Test
    public void resultScreenPreviewsAndSavesIntoTheVideoFolder() throws Exception {
        mediaStore();
        File src = video(3, true);
        long bytes = src.length();
        ActivityController<VideoSuccessActivity> c = Robolectric.buildActivity(VideoSuccessActivity.class,
                new Intent().putExtra("videopath", src.getAbsolutePath()).putExtra("video_time", 3000L)).setup();
        VideoSuccessActivity a = c.get();
        assertEquals("00:03", ((TextView) a.findViewById(R.id.tv_time)).getText().toString());
        assertNotNull(((ImageView) a.findViewById(R.id.img_video1)).getDrawable());

        // Both img_play and tv_preview open PreviewActivity: started() takes the first such
        // intent, skipping any other starts, and the next queued start must name the same screen.
        a.findViewById(R.id.img_play).performClick();
        idle();
        a.findViewById(R.id.tv_preview).performClick();
        Intent preview = started(a, PreviewActivity.class);
        assertEquals(preview.getComponent(), shadowOf(a).getNextStartedActivity().getComponent());
        PreviewActivity p = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        // ShadowVideoView records the path and the start call, so the preview screen must load the
        // working file and start it at once.
        ShadowVideoView player = shadowOf((VideoView) p.findViewById(R.id.video_view));
        assertEquals(src.getAbsolutePath(), player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        idle();

        a.findViewById(R.id.tv_save).performClick();
        // Saving copies the file byte for byte into Constants.DIR_VIDEO under its own name,
        // records it against the external video uri with _data and _size, and asks the media
        // scanner for it; the insert is read back from the resolver's record.
        File copy = new File(Constants.DIR_VIDEO, src.getName());
        assertEquals(bytes, copy.length());
        assertEquals(3.0, probeDuration(copy.getPath()), 0.1);
        ShadowContentResolver.InsertStatement insert = shadowOf(a.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(copy.getAbsolutePath(), insert.getContentValues().getAsString("_data"));
        assertEquals(bytes, (long) insert.getContentValues().getAsLong("_size"));
        Intent scan = shadowOf(a.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(copy), scan.getData());

        // The SuccessActivity started next must show the saved copy's path.
        Intent done = shadowOf(a).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), done.getComponent().getClassName());
        SuccessActivity s = Robolectric.buildActivity(SuccessActivity.class, done).setup().get();
        assertEquals(copy.getAbsolutePath(), ((TextView) s.findViewById(R.id.tv_path)).getText().toString());

        // leaving the result screen drops the working file; the saved copy stays
        assertTrue(a.isFinishing());
        // Destroying the result screen deletes the working file; the copy in the shared video
        // folder is deleted by hand so it does not carry into other tests.
        c.destroy();
        assertFalse(src.exists());
        assertTrue(copy.exists());
        copy.delete();
    }

    @Test
    public void mergeJoinsAnImagePartAndAVideoPart() throws Exception {
        mediaStore();
        File pic = picture("red");
        File src = video(2, true);
        ActivityController<VideoMergeActivity> c = Robolectric.buildActivity(VideoMergeActivity.class).setup();
        VideoMergeActivity a = c.get();

        // part 1: a picture, confirmed on the picture screen, shown for 2 s
        a.findViewById(R.id.img_add1).performClick();
        pickFor(a, 103, pick("images", pic));
        Intent edit = started(a, PicEditActivity.class);
        assertEquals(103, edit.getIntExtra("picSource", 0));
        PicEditActivity e = Robolectric.buildActivity(PicEditActivity.class, edit).setup().get();
        e.findViewById(R.id.tv_confirm).performClick();
        assertTrue(e.isFinishing());
        // Resuming the merge screen after the picture screen has finished brings up the
        // picture-time dialog; typing 2 gives part 1 a show time of 2000 ms.
        c.pause().resume();
        assertFalse(picTime("2").isShowing());
        assertEquals(1, VideoMergeUtil.getInfo().getPart1().getType());
        assertEquals(2000, VideoMergeUtil.getInfo().getPart1().getShowTime());

        // part 2: a video, through the cut screen (whole length)
        idle();
        a.findViewById(R.id.img_add2).performClick();
        pickFor(a, 104, pick("video", src));
        Intent seek = started(a, VideoSeekActivity.class);
        assertEquals(104, seek.getIntExtra("seek_video_source", 0));
        // cut() taps next step and waits until the seek screen finishes; no handle moves, so the
        // whole 2 s is kept.
        cut(seek).destroy();
        // the picked video stays where it was
        assertTrue(src.exists());
        VideoMergeBean part2 = VideoMergeUtil.getInfo().getPart2();
        assertEquals(2, part2.getType());
        // The cut writes a new file the shadows know nothing of; registering it gives the merge
        // screen a duration and a frame for the img_video2 thumbnail.
        answerFor(part2.getPath());
        c.pause().resume();
        assertNotNull(((ImageView) a.findViewById(R.id.img_video2)).getDrawable());

        idle();
        a.findViewById(R.id.tv_merge).performClick();
        Intent done = awaitStart(a, VideoSuccessActivity.class, 60000);
        String out = done.getStringExtra("videopath");
        // The result lasts the picture's 2000 ms plus the cut part's show time, both in the extra
        // and in the file, and is rendered at 540x960 although the inputs are 360x640 and 320x240.
        long time = 2000 + part2.getShowTime();
        assertEquals(time, done.getLongExtra("video_time", 0));
        assertEquals(time / 1000.0, probeDuration(out), 0.2);
        assertEquals("540x960", size(out));
    }

    @Test
    public void mergeTakesPicksFromDownloadsByTheirType() throws Exception {
        mediaStore();
        File pic = picture("red");
        File src = video(1, true);
        VideoMergeActivity a = Robolectric.buildActivity(VideoMergeActivity.class).setup().get();
        a.findViewById(R.id.img_add1).performClick();
        pickFor(a, 103, download(pic));
        Intent edit = started(a, PicEditActivity.class);
        assertNotNull(edit);
        assertEquals(pic.getAbsolutePath(), edit.getStringExtra("picPath"));
        idle();
        a.findViewById(R.id.img_add2).performClick();
        pickFor(a, 104, download(src));
        Intent seek = started(a, VideoSeekActivity.class);
        assertNotNull(seek);
        assertEquals(src.getAbsolutePath(), seek.getStringExtra("videopath"));
    }

    /**
     * Storage permissions are granted up front so the joint screen goes on to the chooser; its
     * picks use request 101 and its cut lands in JointVideoUtil, not in the merge parts.
     */
    @Test
    public void jointPlaysTheCutVideoOnThePadAndSavesItWithItsSound() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mediaStore();
        File src = video(2, true);
        ActivityController<VideoJointActivity> c = Robolectric.buildActivity(VideoJointActivity.class).setup();
        VideoJointActivity a = c.get();

        a.findViewById(R.id.img_add).performClick();
        pickFor(a, 101, pick("video", src));
        Intent seek = started(a, VideoSeekActivity.class);
        assertEquals(101, seek.getIntExtra("seek_video_source", 0));
        cut(seek);
        String cut = JointVideoUtil.getInfo().getVideoPath();
        answerFor(cut);

        // back on the joint screen the cut video plays on the pad
        c.pause().resume();
        // Resuming after the cut hides the add button and starts the draw pad; after each position
        // change below the test waits for the pad to be running again before reading the layer.
        assertEquals(View.GONE, a.findViewById(R.id.img_add).getVisibility());
        DrawPadView pad = a.findViewById(R.id.drawpadview);
        idleUntil(pad::isRunning, 10000);

        // 320x240 on the pad's width: its height is padWidth * 3 / 4, centred at half of it on top
        int band = pad.getWidth() * 240 / 320;
        // The layer is read by reflection from the screen's videoLayer field. For example a 1080
        // px wide pad gives a band of 810, so top expects a y of 405 and bottom the pad height
        // minus 405.
        Supplier<Float> layerY = () -> ((VideoLayer) ReflectionHelpers.getField(a, "videoLayer")).getPositionY();
        a.findViewById(R.id.radiobutton_top).performClick();
        idleUntil(pad::isRunning, 10000);
        assertEquals(band / 2, layerY.get(), 0.5);
        idle();
        a.findViewById(R.id.radiobutton_bottom).performClick();
        idleUntil(pad::isRunning, 10000);
        assertEquals(pad.getHeight() - band / 2, layerY.get(), 0.5);

        idle();
        a.findViewById(R.id.tv_save).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_loading).getVisibility());
        Intent done = awaitStart(a, VideoSuccessActivity.class, 60000);
        String out = done.getStringExtra("videopath");
        // The saved video must match the cut in length, within 100 ms in the extra and 0.2 s in
        // the file, take the pad's size and keep the sound.
        double cutS = probeDuration(cut);
        assertEquals(cutS * 1000, done.getLongExtra("video_time", 0), 100);
        assertEquals(cutS, probeDuration(out), 0.2);
        assertEquals(pad.getWidth() + "x" + pad.getHeight(), size(out));
        assertTrue(hasSound(out));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void cutRangeStaysInsideTheVideoWithAMinimumLength() throws Exception {
        // no sound track: the length comes from the container (the retriever's metadata)
        File src = video(4, false);
        // Source 104 puts the result in part 2, read back after the screen finishes.
        VideoSeekActivity a = seekScreen(src, 104);
        TextView selected = a.findViewById(R.id.tv_second_selected);
        assertEquals("已经选择00:04s", selected.getText().toString());

        View bar = a.findViewById(R.id.v_thumb);
        float track = ((View) a.findViewById(R.id.ll_seek)).getWidth();
        float left = (bar.getWidth() - track) / 2;
        // the left handle can't go before the start
        drag(bar, left + 5, -100);
        assertEquals("已经选择00:04s", selected.getText().toString());
        // left handle to 2 s; the right one dragged past it stays 2 handle widths (40 px) off
        drag(bar, left + 5, track / 2);
        drag(bar, left + track - 5, -track);
        // The right handle stops 40 px right of the left one, so 40 px of track is kept: with the
        // 4000 ms clip over e.g. an 800 px track that is 40 * 4000 / 800 = 200 ms.
        long minMs = 40 * 4000 / (long) track;

        a.findViewById(R.id.tv_next_step).performClick();
        idleUntil(a::isFinishing, 30000);
        VideoMergeBean part = VideoMergeUtil.getInfo().getPart2();
        // Show time within 20 ms and the written file within 0.1 s of that minimum, with the
        // picture size unchanged.
        assertEquals(minMs, part.getShowTime(), 20);
        assertEquals(minMs / 1000.0, probeDuration(part.getPath()), 0.1);
        assertEquals("320x240", size(part.getPath()));
    }

    @Test
    public void cutRefusesAFileWithoutDuration() throws Exception {
        // Plain text and no answerFor call, so no shadow reports a duration: next step must only
        // toast, with no progress dialog, the screen left open and part 1 still empty.
        File notVideo = File.createTempFile("xsp-test-", "-clip.mp4");
        notVideo.deleteOnExit();
        Files.write(notVideo.toPath(), "not a video".getBytes("UTF-8"));
        VideoSeekActivity a = seekScreen(notVideo, 103);
        a.findViewById(R.id.tv_next_step).performClick();
        assertEquals("视频不可用", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());
        assertNull(VideoMergeUtil.getInfo().getPart1());
    }

    @Test
    public void pictureTimeRefusesOver20SecondsAndZero() throws Exception {
        File pic = picture("red");
        // confirmPicture stores the picture as part 1 before the merge screen exists, so setup
        // already shows the picture-time dialog that picTime fills in.
        confirmPicture(picIntent(pic, 103));
        ActivityController<VideoMergeActivity> c = Robolectric.buildActivity(VideoMergeActivity.class).setup();

        // 25 is over the 20 s limit, 0 is zero and 20.5 just over; each leaves the dialog open,
        // shows the toast and keeps the show time at 0, while exactly 20 is taken as 20000 ms.
        for (String refused : new String[]{"25", "0", "20.5"}) {
            ShadowToast.reset();
            assertTrue(refused, picTime(refused).isShowing());
            assertEquals("请注意时间为秒", ShadowToast.getTextOfLatestToast());
            assertEquals(0, VideoMergeUtil.getInfo().getPart1().getShowTime());
        }
        assertFalse(picTime("20").isShowing());
        assertEquals(20000, VideoMergeUtil.getInfo().getPart1().getShowTime());

        // a new picture asks again; under half a second counts as half a second
        confirmPicture(picIntent(pic, 103));
        c.pause().resume();
        assertFalse(picTime("0.3").isShowing());
        assertEquals(500, VideoMergeUtil.getInfo().getPart1().getShowTime());
    }

    @Test
    public void mergeJoinsAVideoPartThenAPicturePartInOrder() throws Exception {
        // Made with ffmpeg directly, not video(), so the picture is a flat blue that colorAt can
        // tell from the red picture; it still needs answerFor for the shadows.
        File blue = ffmpeg("blue.mp4", "-f", "lavfi", "-i", "color=c=blue:s=320x240:r=25:d=2",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=2", "-shortest",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac");
        answerFor(blue.getAbsolutePath());
        // Source 103 makes this cut part 1 and the picture with source 104 part 2, so the video
        // must come first; answerFor on the cut file gives the merge screen its duration.
        cut(seekIntent(blue, 103));
        answerFor(VideoMergeUtil.getInfo().getPart1().getPath());
        confirmPicture(picIntent(picture("red"), 104));
        VideoMergeActivity a = Robolectric.buildActivity(VideoMergeActivity.class).setup().get();
        picTime("1");

        a.findViewById(R.id.tv_merge).performClick();
        Intent done = awaitStart(a, VideoSuccessActivity.class, 60000);
        String out = done.getStringExtra("videopath");
        long time = VideoMergeUtil.getInfo().getPart1().getShowTime() + 1000;
        assertEquals(time, done.getLongExtra("video_time", 0));
        assertEquals(time / 1000.0, probeDuration(out), 0.2);
        assertEquals("540x960", size(out));
        // the sound of the video part, silence under the picture
        assertTrue(hasSound(out));
        // colorAt samples the centre 8x8 block: blue at 0.5 s and red 0.3 s before the end show
        // the parts joined in slot order.
        assertEquals("blue", colorAt(out, 0.5));
        assertEquals("red", colorAt(out, time / 1000.0 - 0.3));
    }

    @Test
    public void mergeRefusesAMissingPartAndReportsAFailedJoin() throws Exception {
        File src = video(1, true);
        ActivityController<VideoMergeActivity> c = Robolectric.buildActivity(VideoMergeActivity.class).setup();
        VideoMergeActivity a = c.get();
        // With no part at all the click only toasts and opens no dialog.
        a.findViewById(R.id.tv_merge).performClick();
        assertEquals("请选择图片或者视频", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // a video part whose file is gone by the time of the merge
        cut(seekIntent(src, 104));
        // Part 2's cut output is deleted before merging, so the join fails after the loading
        // dialog is up; the dialog must close, the error toast appear, and no result screen start.
        new File(VideoMergeUtil.getInfo().getPart2().getPath()).delete();
        confirmPicture(picIntent(picture("red"), 103));
        c.pause().resume();
        picTime("1");
        idle();
        a.findViewById(R.id.tv_merge).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        idleUntil(() -> "合成出错了，请重试".equals(ShadowToast.getTextOfLatestToast()), 30000);
        assertFalse(loading.isShowing());
        assertNull(started(a, VideoSuccessActivity.class));
    }

    @Test
    public void jointRefusesSaveWithoutVideo() throws Exception {
        VideoJointActivity a = Robolectric.buildActivity(VideoJointActivity.class).setup().get();
        // Without a picked video, save only toasts and rl_loading stays gone.
        a.findViewById(R.id.tv_save).performClick();
        assertEquals("请上传视频", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.rl_loading).getVisibility());
    }
}
