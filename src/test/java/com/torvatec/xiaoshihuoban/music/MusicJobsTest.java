package com.torvatec.xiaoshihuoban.music;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.torvatec.xiaoshihuoban.Constants;
import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.TestSupport;
import com.torvatec.xiaoshihuoban.Utils.JointVideoUtil;
import com.torvatec.xiaoshihuoban.Utils.StyleEditManager;
import com.torvatec.xiaoshihuoban.activity.BgActivity;
import com.torvatec.xiaoshihuoban.activity.MusicActivity;
import com.torvatec.xiaoshihuoban.activity.MusicSearchActivity;
import com.torvatec.xiaoshihuoban.activity.VideoJointActivity;
import com.torvatec.xiaoshihuoban.views.SearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.AppServer;

import static com.torvatec.xiaoshihuoban.music.Screens.requests;
import static com.torvatec.xiaoshihuoban.music.Screens.rows;
import static com.torvatec.xiaoshihuoban.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The three jobs, each from its screen against the server stand-in, as user openid-alice. */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {

    /**
     * Replaced in each setUp, so each test talks to its own server.
     */
    private AppServer server;
    /**
     * Every MediaPlayer created during the test, in creation order.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        server = Screens.start("token-alice");
        // The listener is static on ShadowMediaPlayer, so tearDown clears it to stop later tests
        // adding to this list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        ShadowMediaPlayer.setCreateListener(null);
        // Runs whatever is still posted to the main looper while the server is still up.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    private MediaPlayer player() {
        // The newest player; throws IndexOutOfBoundsException if the app has created none yet.
        return players.get(players.size() - 1);
    }

    @Test
    public void musicLibraryPagesDownloadsPlaysAndCuts() throws Exception {
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabl);
        // Tabs arrive after a server reply, so the count is polled; with seven tabs the strip has
        // to scroll.
        TestSupport.idleUntil(() -> tabs.getTabCount() == 7, 5000);
        assertEquals("热门", tabs.getTabAt(0).getText().toString());
        assertEquals("节日", tabs.getTabAt(6).getText().toString());
        assertEquals(TabLayout.MODE_SCROLLABLE, tabs.getTabMode());

        // category 1 holds 23 tracks: pages of 10, 10 and 3, the next fetched at the end of the list
        RecyclerView[] rv = new RecyclerView[1];
        // The one-element array lets the lambda reassign the list on each poll, because the shown
        // RecyclerView is looked up again each time.
        TestSupport.idleUntil(() -> rows(rv[0] = TestSupport.shownList(activity.findViewById(R.id.vp))) == 10, 5000);
        Screens.scrollToEnd(rv[0]);
        TestSupport.idleUntil(() -> rows(rv[0]) == 20, 5000);
        Screens.scrollToEnd(rv[0]);
        TestSupport.idleUntil(() -> rows(rv[0]) == 23, 5000);
        Screens.scrollToEnd(rv[0]);
        // Settling after the third scroll leaves time for a fourth request; none may be sent,
        // since 10 + 10 + 3 = 23 rows end on page 3.
        Screens.settle(300);
        assertEquals(0, requests(server, "edit/info", "tab_name=1&page=4"));
        assertEquals(23, rows(rv[0]));

        // row 19, 晨光 (a 34 s track), is not kept yet: download, then shown and played
        String file = Screens.musicFile("119.mp3", 34000);
        // Index 18 is row 19 counted from one.
        Screens.tapRow(rv[0], 18);
        Screens.confirmDownload(activity, file);
        // ffprobe must measure the downloaded file at 34 s, give or take half a second.
        assertEquals(34, TestSupport.probeDuration(file), 0.5);
        assertEquals("晨光", text(activity, R.id.tv_name));
        assertEquals("林晓", text(activity, R.id.tv_desc));
        // The newest player must be loaded with exactly the downloaded file.
        assertEquals(DataSource.toDataSource(file), Shadows.shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
        SeekBar sb = activity.findViewById(R.id.sb);
        // Polled, because the seek bar only moves as the main looper runs.
        TestSupport.idleUntil(() -> sb.getProgress() > 0, 5000);

        // the cut panel over the track with the recording's 3 s, whose length the view's width
        // stands for: dragging 0.7 of the width to the left moves the start to 2.1 s
        activity.findViewById(R.id.tv_cut).performClick();
        assertTrue(activity.findViewById(R.id.cl_music_cut).isShown());
        assertFalse(activity.findViewById(R.id.cl_music).isShown());
        // The label gives the whole track, 34 s as 00:34, not the 3 s being cut.
        assertEquals("左右滑动剪辑音乐(00:34)", text(activity, R.id.tv_music_totaltime));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View cut = activity.findViewById(R.id.music_cut_view);
        float w = cut.getWidth();
        // Start 0.9w, end 0.2w: 0.7w to the left, and 0.7 × 3 s = 2.1 s, shown as 00:02.
        Screens.drag(cut, w * 0.9f, w * 0.2f);
        assertEquals("从00:02开始", text(activity, R.id.tv_music_start));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player().isPlaying());
        // Playback must jump to the new start, so the position is at least 2000 ms.
        assertTrue(player().getCurrentPosition() >= 2000);

        activity.findViewById(R.id.img_confirm).performClick();
        StyleEditManager manager = StyleEditManager.getManager();
        assertNotNull(manager.getBgMusicPath());
        // The saved file keeps only the recording's 3 s, within 0.15 s.
        assertEquals(3.0, TestSupport.probeDuration(manager.getBgMusicPath()), 0.15);
        assertEquals("晨光", manager.getBgMusicInfo().getTitle());
        assertTrue(manager.isNeedPlay());
        assertTrue(activity.isFinishing());

        // next visit: the kept track plays without asking; tv_user takes its first 3 s uncut
        manager.setBgMusicPath(null);
        MusicActivity again = Robolectric.buildActivity(MusicActivity.class).setup().get();
        TestSupport.idleUntil(() -> rows(rv[0] = TestSupport.shownList(again.findViewById(R.id.vp))) == 10, 5000);
        Screens.scrollToEnd(rv[0]);
        TestSupport.idleUntil(() -> rows(rv[0]) == 20, 5000);
        // Reset first, so a null latest dialog proves this tap asked nothing, the file having been
        // kept on the first visit.
        ShadowDialog.reset();
        Screens.tapRow(rv[0], 18);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("晨光", text(again, R.id.tv_name));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player().isPlaying());
        // tv_user takes the track without opening the cut panel, yet the saved file is still 3 s
        // long.
        again.findViewById(R.id.tv_user).performClick();
        assertFalse(again.findViewById(R.id.cl_music_cut).isShown());
        assertEquals(3.0, TestSupport.probeDuration(manager.getBgMusicPath()), 0.15);
        assertTrue(again.isFinishing());
    }

    @Test
    public void libraryLeftOrComingBackStillCuts() throws Exception {
        // left before any track is chosen; the device's player refuses a call in the wrong state
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            // ASSERT turns any player call made in the wrong state into a test failure.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        });
        // The whole lifecycle runs without a row ever being tapped.
        Robolectric.buildActivity(MusicActivity.class).setup().pause().stop().destroy();
        // Later players go back to the default behaviour for invalid states.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // 夏日晴天 (30 s) is kept: chosen, the screen goes to the background and back, then cut
        String file = Screens.musicFile("101.mp3", 30000);
        new File(file).getParentFile().mkdirs();
        // An empty file at the track's path makes the app treat track 101 as already kept, so no
        // download is asked; assertTrue fails if the file already exists.
        assertTrue(new File(file).createNewFile());
        ActivityController<MusicActivity> controller = Robolectric.buildActivity(MusicActivity.class).setup();
        MusicActivity activity = controller.get();
        RecyclerView[] rv = new RecyclerView[1];
        TestSupport.idleUntil(() -> rows(rv[0] = TestSupport.shownList(activity.findViewById(R.id.vp))) == 10, 5000);
        Screens.tapRow(rv[0], 0);
        assertEquals("夏日晴天", text(activity, R.id.tv_name));
        // Background and back before cutting, so the cut panel must work after a restart.
        controller.pause().stop().restart().resume();
        activity.findViewById(R.id.tv_cut).performClick();
        assertTrue(activity.findViewById(R.id.cl_music_cut).isShown());
        assertEquals("左右滑动剪辑音乐(00:30)", text(activity, R.id.tv_music_totaltime));

        // a slow drag, half a pixel a move, over 0.4 of the width: 1.2 s of the 3 s it stands for
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View cut = activity.findViewById(R.id.music_cut_view);
        float w = cut.getWidth();
        // 0.8w moves of half a pixel cover 0.4w; 0.4 × 3 s = 1.2 s, shown as 00:01.
        Screens.drag(cut, w * 0.9f, w * 0.5f, (int) (w * 0.8f));
        assertEquals("从00:01开始", text(activity, R.id.tv_music_start));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player().getCurrentPosition() >= 1000);
    }

    @Test
    public void musicSearchFindsPagesAndUsesATrack() throws Exception {
        MusicActivity library = Robolectric.buildActivity(MusicActivity.class).setup().get();
        library.findViewById(R.id.search).performClick();
        // The search button starts MusicSearchActivity and finishes the library; that intent then
        // builds the search screen.
        Intent intent = Shadows.shadowOf(library).getNextStartedActivity();
        assertEquals(MusicSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(library.isFinishing());
        MusicSearchActivity activity = Robolectric.buildActivity(MusicSearchActivity.class, intent).setup().get();

        // "光" is in 14 titles and singers: page 1 on Enter, page 2 at the end of the list
        SearchView search = activity.findViewById(R.id.search);
        search.setText("光");
        // Enter goes as a down and up pair, like a key press on a device.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The progress bar is already shown right after Enter, before any reply is handled.
        assertTrue(activity.findViewById(R.id.pb).isShown());
        RecyclerView rv = activity.findViewById(R.id.rv);
        TestSupport.idleUntil(() -> rv.isShown() && rows(rv) == 10, 5000);
        assertFalse(activity.findViewById(R.id.pb).isShown());
        assertFalse(activity.findViewById(R.id.tv_noresult).isShown());
        Screens.scrollToEnd(rv);
        TestSupport.idleUntil(() -> rows(rv) == 14, 5000);
        Screens.scrollToEnd(rv);
        Screens.settle(300);
        // One request for page 2 and none for page 3, since 14 rows are 10 + 4.
        assertEquals(1, requests(server, "music/search", "page=2"));
        assertEquals(0, requests(server, "music/search", "page=3"));

        // the last one, 圣诞铃声 (56 s): downloaded, played, cut from 0 and used
        String file = Screens.musicFile("704.mp3", 56000);
        // Index 13 is the fourteenth and last result.
        Screens.tapRow(rv, 13);
        Screens.confirmDownload(activity, file);
        assertEquals("圣诞铃声", text(activity, R.id.tv_name));
        assertEquals("晨光乐队", text(activity, R.id.tv_desc));
        assertTrue(player().isPlaying());
        activity.findViewById(R.id.tv_cut).performClick();
        assertEquals("左右滑动剪辑音乐(00:56)", text(activity, R.id.tv_music_totaltime));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Confirming with no drag keeps the start at 0, so the first 3 s are saved.
        activity.findViewById(R.id.img_confirm).performClick();
        StyleEditManager manager = StyleEditManager.getManager();
        assertEquals(3.0, TestSupport.probeDuration(manager.getBgMusicPath()), 0.15);
        assertEquals("圣诞铃声", manager.getBgMusicInfo().getTitle());
        assertTrue(manager.isNeedPlay());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backgroundStoreSetsTheChosenPicture() throws Exception {
        // Cleared first, so the later path check can only pass through this test's choice.
        JointVideoUtil.getInfo().setBgPath(null);
        VideoJointActivity joint = Robolectric.buildActivity(VideoJointActivity.class).setup().get();
        joint.findViewById(R.id.ll_bg_store).performClick();
        Intent intent = Shadows.shadowOf(joint).getNextStartedActivity();
        // The picker is started with extra bg set to 1001, and the same intent builds BgActivity
        // so it receives that value.
        assertEquals(1001, intent.getIntExtra("bg", 0));
        BgActivity activity = Robolectric.buildActivity(BgActivity.class, intent).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        TestSupport.idleUntil(() -> rows(rv) == 10, 5000);

        // the third picture, 橘黄 (bg/3.png, 720x1280)
        Screens.tapRow(rv, 2);
        // The screen finishes once the picture is stored, which is allowed up to ten seconds here.
        TestSupport.idleUntil(activity::isFinishing, 10000);
        String path = JointVideoUtil.getInfo().getBgPath();
        // The picture is stored under the temp folder as bg_3.png, named after its number.
        assertEquals(new File(Constants.DIR_TEMP, "bg_3.png").getAbsolutePath(), path);
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=width,height",
                "-of", "csv=p=0", path).start();
        // ffprobe prints the stored stream's size as width,height, which must stay 720,1280.
        assertEquals("720,1280", new String(probe.getInputStream().readAllBytes()).trim());
    }
}
