/*
 * Robolectric tests that drive the music library, music search and background-picture screens
 * against a local stub server, and check what the lists show after empty, failing, refused and
 * late answers. Each test first starts the server through Screens.start with a stored login token,
 * then builds activities and waits on their views with TestSupport.idleUntil. Request counts read
 * through Screens.requests show how often a screen asked for a page. failFrom replaces a path's
 * handler partway through a test, so only requests made after it get HTTP 500.
 */
package com.torvatec.xiaoshihuoban.music;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.torvatec.xiaoshihuoban.R;
import com.torvatec.xiaoshihuoban.TestSupport;
import com.torvatec.xiaoshihuoban.activity.BgActivity;
import com.torvatec.xiaoshihuoban.activity.MusicActivity;
import com.torvatec.xiaoshihuoban.activity.MusicSearchActivity;
import com.torvatec.xiaoshihuoban.views.SearchView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.AppServer;

import static com.torvatec.xiaoshihuoban.music.Screens.requests;
import static com.torvatec.xiaoshihuoban.music.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the music and background screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class MusicRulesTest {

    /**
     * Assigned at the start of every test and stopped in tearDown, so each test has its own
     * server.
     */
    private AppServer server;

    @After
    public void tearDown() {
        // Drains pending main-looper work before the server stops, so callbacks queued during the
        // test still run while it is up.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** From now on the server answers the API path with HTTP 500; returns the count of such answers. */
    private AtomicInteger failFrom(String path) {
        // Incremented once per 500 sent, so a test can wait until a given number of failing
        // requests has been answered.
        AtomicInteger failed = new AtomicInteger();
        // The old handler is removed before a new one is created on the same path.
        server.http().removeContext("/index.php/" + path);
        server.http().createContext("/index.php/" + path, exchange -> {
            byte[] body = "error".getBytes(StandardCharsets.UTF_8);
            // The body length is given up front, so the response carries a fixed Content-Length of
            // 5 bytes.
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Counted after the exchange is closed, so a count of n means n failing answers have
            // been fully sent.
            failed.incrementAndGet();
        });
        return failed;
    }

    /**
     * Returns as soon as the search is fired, without waiting for results; callers wait on the
     * views themselves.
     */
    private static MusicSearchActivity search(String keyword) {
        MusicSearchActivity activity = Robolectric.buildActivity(MusicSearchActivity.class).setup().get();
        SearchView search = activity.findViewById(R.id.search);
        search.setText(keyword);
        // A full key press, down then up, is dispatched so the Enter key starts the search.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        return activity;
    }

    @Test
    public void emptyOrFailedSearchShowsTheNoResultView() throws Exception {
        server = Screens.start("token-alice");
        // A keyword with no matches: the no-result text must show while both the list and the
        // progress bar are hidden.
        MusicSearchActivity none = search("没有这首歌");
        TextView noResult = none.findViewById(R.id.tv_noresult);
        TestSupport.idleUntil(noResult::isShown, 5000);
        assertFalse(none.findViewById(R.id.rv).isShown());
        assertFalse(none.findViewById(R.id.pb).isShown());

        // Only searches made from here on fail, so the same three views are checked for an HTTP
        // 500 answer.
        failFrom("music/search");
        MusicSearchActivity failed = search("光");
        TestSupport.idleUntil(() -> failed.findViewById(R.id.tv_noresult).isShown(), 5000);
        assertFalse(failed.findViewById(R.id.rv).isShown());
        assertFalse(failed.findViewById(R.id.pb).isShown());
    }

    @Test
    public void failedNextPageLeavesTheListAsItWasAndIsAskedAgain() throws Exception {
        server = Screens.start("token-alice");
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class).setup().get();
        // One-element array so the lambda passed to idleUntil can keep the list it found for later
        // use.
        RecyclerView[] rv = new RecyclerView[1];
        // Waits until the pager's shown page holds its first page of 10 rows.
        TestSupport.idleUntil(() -> rows(rv[0] = TestSupport.shownList(music.findViewById(R.id.vp))) == 10, 5000);
        RecyclerView found = search("光").findViewById(R.id.rv);
        TestSupport.idleUntil(() -> rows(found) == 10, 5000);

        // next pages refused (the login went stale), then asked again once it is right
        TestSupport.saveLogin("openid-alice", "token-bob");
        // With the stale token stored, scrolling each list to its end asks for page 2.
        Screens.scrollToEnd(rv[0]);
        Screens.scrollToEnd(found);
        // Exactly one page-2 request per path confirms that each list asked once.
        TestSupport.idleUntil(() -> requests(server, "edit/info", "page=2") == 1
                && requests(server, "music/search", "page=2") == 1, 5000);
        // Settling gives the refused answers time to be handled before checking that both lists
        // still hold 10 rows.
        Screens.settle(300);
        assertEquals(10, rows(rv[0]));
        assertEquals(10, rows(found));
        assertTrue(found.isShown());
        TestSupport.saveLogin("openid-alice", "token-alice");
        // With the right token back, a fresh scroll asks again. The library grows to 20 rows (two
        // pages of 10), and the search grows to 14 (10 plus 4 on page 2).
        scrollAgain(rv[0]);
        scrollAgain(found);
        TestSupport.idleUntil(() -> rows(rv[0]) == 20 && rows(found) == 14, 5000);

        // The background pictures are also paged in tens, and they come from edit/info as the
        // library does.
        BgActivity bg = Robolectric.buildActivity(BgActivity.class).setup().get();
        RecyclerView pictures = bg.findViewById(R.id.rv);
        TestSupport.idleUntil(() -> rows(pictures) == 10, 5000);
        MusicSearchActivity again = search("光");
        RecyclerView foundAgain = again.findViewById(R.id.rv);
        TestSupport.idleUntil(() -> rows(foundAgain) == 10, 5000);

        // the server fails: the lists stay as they were, and the next scroll asks again
        AtomicInteger failed = failFrom("edit/info");
        AtomicInteger failedSearch = failFrom("music/search");
        Screens.scrollToEnd(rv[0]);
        Screens.scrollToEnd(pictures);
        Screens.scrollToEnd(foundAgain);
        // Two edit/info failures are expected, one from the library list and one from the picture
        // list, plus one failed search.
        TestSupport.idleUntil(() -> failed.get() == 2 && failedSearch.get() == 1, 5000);
        Screens.settle(300);
        assertEquals(20, rows(rv[0]));
        // Row 19 is the last row of the second library page; its title must be unchanged after the
        // failed third page.
        TextView last = rv[0].findViewHolderForAdapterPosition(19).itemView.findViewById(R.id.item_title);
        assertEquals("飞翔", last.getText().toString());
        assertEquals(10, rows(pictures));
        assertTrue(pictures.isShown());
        // A failed next page must not switch a non-empty list to the no-result view.
        assertFalse(bg.findViewById(R.id.tv_noresult).isShown());
        assertEquals(10, rows(foundAgain));
        assertTrue(foundAgain.isShown());
        assertFalse(again.findViewById(R.id.tv_noresult).isShown());
        scrollAgain(rv[0]);
        scrollAgain(foundAgain);
        // Only the library and the search are scrolled again, so edit/info goes from 2 to 3
        // failures and music/search goes from 1 to 2.
        TestSupport.idleUntil(() -> failed.get() == 3 && failedSearch.get() == 2, 5000);
    }

    /**
     * Jumps back to the top and lets the list lay out, so the next scroll to the end is a real
     * scroll and not a list already resting at its last row.
     */
    private static void scrollAgain(RecyclerView rv) throws InterruptedException {
        rv.scrollToPosition(0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Screens.scrollToEnd(rv);
    }

    @Test
    public void libraryPagesFollowTheirListView() throws Exception {
        server = Screens.start("token-alice");
        // a page's view dropped and made again, as the pager does, lists page 1 once
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class).setup().get();
        TestSupport.idleUntil(() -> rows(TestSupport.shownList(music.findViewById(R.id.vp))) == 10, 5000);
        // The page whose arguments carry tab_name "1" is detached and attached again, which drops
        // its view and builds a new one.
        FragmentManager fm = music.getSupportFragmentManager();
        Fragment page = fm.getFragments().stream()
                .filter(f -> "1".equals(f.getArguments().getString("tab_name"))).findFirst().get();
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        // Two requests in all for tab 1 page 1: one from the first view and one from the rebuilt
        // view. The rebuilt list must then hold 10 rows.
        TestSupport.idleUntil(() -> requests(server, "edit/info", "tab_name=1&page=1") == 2, 5000);
        Screens.settle(300);
        assertEquals(10, rows(page.getView().findViewById(R.id.rv)));

        // the screen closed before its pages are answered: the late answers find no list
        AtomicInteger asked = new AtomicInteger();
        AtomicInteger answered = new AtomicInteger();
        // Every edit/info answer is held on this latch until the screen has been destroyed.
        CountDownLatch late = new CountDownLatch(1);
        server.http().removeContext("/index.php/edit/info");
        server.http().createContext("/index.php/edit/info", exchange -> {
            asked.incrementAndGet();
            try {
                // The wait gives up after 5 seconds, and the answer is sent anyway.
                late.await(5, TimeUnit.SECONDS);
                // A successful, empty, single-page answer, so the late callback has a valid body
                // to deliver.
                byte[] body = "{\"code\":1,\"msg\":\"ok\",\"datalist\":{\"current_page\":1,\"last_page\":1,\"data\":[]}}"
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                // Counted in finally, so an interrupted handler still counts as answered and the
                // wait below can end.
                answered.incrementAndGet();
            }
        });
        ActivityController<MusicActivity> closed = Robolectric.buildActivity(MusicActivity.class).setup();
        // Waits until a request is actually held, so the screen is destroyed while its answer is
        // still pending.
        TestSupport.idleUntil(() -> asked.get() > 0, 5000);
        closed.pause().stop().destroy();
        late.countDown();
        // Once every held request has been answered, settling lets the late callbacks reach the
        // destroyed screen; the test passes if nothing fails there.
        TestSupport.idleUntil(() -> answered.get() == asked.get(), 5000);
        Screens.settle(300);
    }

    @Test
    public void wrongTokenGetsNoData() throws Exception {
        // Stores a login token that the stub server gives no data for.
        server = Screens.start("token-bob");
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class).setup().get();
        BgActivity bg = Robolectric.buildActivity(BgActivity.class).setup().get();
        TestSupport.idleUntil(() -> bg.findViewById(R.id.tv_noresult).isShown(), 5000);
        assertEquals(0, rows(bg.findViewById(R.id.rv)));
        MusicSearchActivity found = search("光");
        // An empty part matches every query, so the second count is every music/category request
        // that had a query string.
        TestSupport.idleUntil(() -> requests(server, "music/search", "page=1") == 1
                && requests(server, "music/category", "") == 1, 5000);
        Screens.settle(300);
        // A category answer without data leaves the music screen with no tabs.
        assertEquals(0, ((TabLayout) music.findViewById(R.id.tabl)).getTabCount());
        assertEquals(0, rows(found.findViewById(R.id.rv)));
        assertFalse(found.findViewById(R.id.rv).isShown());
        assertFalse(found.findViewById(R.id.pb).isShown());
        assertTrue(found.findViewById(R.id.tv_noresult).isShown());
    }
}
