package com.torvatec.xiaoshihuoban.music;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvatec.xiaoshihuoban.Constants;
import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.TestSupport;
import com.torvatec.xiaoshihuoban.Utils.StyleEditManager;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What the music tests share: the device's state, and the user's taps, scrolls and drags. */
final class Screens {

    private Screens() {
    }

    /** Server up, the given login stored, no music kept yet, a 3 s recording, no music chosen. */
    static AppServer start(String token) {
        TestSupport.openTapLock();
        AppServer server = TestSupport.startServer("");
        TestSupport.saveLogin("openid-alice", token);
        File[] kept = new File(Constants.DIR_MUSIC).listFiles();
        if (kept != null) {
            for (File file : kept) {
                file.delete();
            }
        }
        StyleEditManager manager = StyleEditManager.getManager();
        manager.setPlayTime(3000);
        manager.setBgMusicPath(null);
        manager.setBgMusicInfo(null);
        manager.setNeedPlay(false);
        return server;
    }

    /** The device answers MediaPlayer for a music file kept under Constants.DIR_MUSIC. */
    static String musicFile(String name, int durationMs) {
        String path = new File(Constants.DIR_MUSIC, name).getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return path;
    }

    static int rows(RecyclerView rv) {
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Scrolls the list to its last row and lets the scroll come to rest there. */
    static void scrollToEnd(RecyclerView rv) throws InterruptedException {
        int last = rows(rv) - 1;
        rv.smoothScrollToPosition(last);
        TestSupport.idleUntil(() -> {
            RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(last);
            return rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && row != null
                    && row.itemView.getBottom() <= rv.getHeight();
        }, 5000);
    }

    /** Lets the main looper and background work run for a while. */
    static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Taps the row at position (scrolled into view). */
    static void tapRow(RecyclerView rv, int position) throws InterruptedException {
        rv.scrollToPosition(position);
        TestSupport.idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null, 3000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Agrees to download in the dialog the tap opened and waits until the track is shown. */
    static void confirmDownload(Activity activity, String file) throws InterruptedException {
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(activity.getString(R.string.download_ask), firstText(ask.getWindow().getDecorView()));
        assertFalse(new File(file).exists());
        ask.findViewById(R.id.tv_confirm).performClick();
        TestSupport.idleUntil(() -> activity.findViewById(R.id.cl_music).isShown(), 10000);
        assertTrue(new File(file).exists());
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done != ask && done.isShowing());
        assertEquals(activity.getString(R.string.download_success), firstText(done.getWindow().getDecorView()));
    }

    static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /** A finger put down on the view at fromX and lifted at toX (middle height). */
    static void drag(View view, float fromX, float toX) {
        drag(view, fromX, toX, 4);
    }

    /** The same in the given number of even moves (many moves make a slow drag). */
    static void drag(View view, float fromX, float toX, int moves) {
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= moves; i++) {
            float x = fromX + (toX - fromX) * i / moves;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * moves + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** Counts the requests to the path (e.g. "edit/info") whose query contains the part. */
    static long requests(AppServer server, String path, String part) {
        return server.requests().stream()
                .filter(r -> r.startsWith("/index.php/" + path + "?") && r.contains(part)).count();
    }
}
