/*
 * Robolectric tests for the video screens. They cover the home page's featured pager and category
 * buttons, the categories tabs with their paged, refreshable grids, search, the details screen
 * with its play count, related list and favourite toggle, and the favourites list stored through
 * FavoriteVideosDbHelper. Each test starts from AppDriver.freshProcess. The names, counts and
 * orders asserted are those of the data ApiServer serves, and requests are checked by comparing
 * ApiServer.requests before and after an action. await is used both to wait on a condition and,
 * with a lambda that yields a view, to return that view once a fragment has made it.
 */
package com.taltevex.megatoon;

import static com.taltevex.megatoon.AppDriver.await;
import static com.taltevex.megatoon.AppDriver.awaitToast;
import static com.taltevex.megatoon.AppDriver.next;
import static com.taltevex.megatoon.AppDriver.startApp;
import static com.taltevex.megatoon.AppDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.StrictMode;
import android.os.strictmode.SqliteObjectLeakedViolation;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.taltevex.megatoon.application.MyApplication;
import com.taltevex.megatoon.database.FavoriteVideosDbHelper;
import com.taltevex.megatoon.models.Video;
import com.taltevex.megatoon.standin.ApiServer;
import com.taltevex.megatoon.ui.activities.MainActivity;
import com.taltevex.megatoon.ui.activities.SearchActivity;
import com.taltevex.megatoon.ui.activities.VideoDetailsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
    }

    @Test
    public void homePageShowsFeaturedVideosAndOpensCategoryTabs() {
        MainActivity main = startApp();
        ViewPager featured = view(main, R.id.featured_videos_pager);
        // The second featured video, Clown School, has one image only.
        await(() -> featured.getChildCount() > 1);
        // The adapter must report four featured videos, whatever number of pages the pager has
        // made so far.
        assertEquals(4, featured.getAdapter().getCount());

        // Opening the first featured page must pass details a Video whose featured field is "1".
        featured.getChildAt(0).performClick();
        VideoDetailsActivity details = next(main, VideoDetailsActivity.class);
        assertEquals("1", Video.fromBundle(details.getIntent().getExtras()).getFeatured());

        LinearLayout buttons = view(main, R.id.category_buttons_layout);
        // Five category buttons; the one at index 3, Comedy, must open the categories pager on the
        // tab at that same index and retitle the page.
        assertEquals(5, buttons.getChildCount());
        assertEquals("Comedy", ((TextView) buttons.getChildAt(3)).getText().toString());
        buttons.getChildAt(3).performClick();
        ViewPager categories = await(() -> (ViewPager) main.findViewById(R.id.categories_pager));
        assertEquals(3, categories.getCurrentItem());
        assertEquals(main.getString(R.string.nav_categories), ((TextView) view(main, R.id.page_title)).getText().toString());
    }

    @Test
    public void recreatedMainKeepsItsPageAlone() {
        startApp();
        // A second MainActivity is built after startApp; its favourites page is opened before
        // recreating that activity alone.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        view(controller.get(), R.id.nav_favorites_btn).performClick();
        await(() -> controller.get().findViewById(R.id.favorites_recycler));

        // After recreate the favourites page is shown again and the content layout holds a single
        // child, so restoring the page does not stack a second one.
        MainActivity main = controller.recreate().get();
        await(() -> main.findViewById(R.id.favorites_recycler));
        assertEquals(1, ((FrameLayout) view(main, R.id.main_content_layout)).getChildCount());
    }

    @Test
    public void categoriesGridPagesToTheEndAndReloadsOnSwipe() throws Exception {
        MainActivity main = startApp();
        view(main, R.id.nav_categories_btn).performClick();
        ViewPager pager = await(() -> (ViewPager) main.findViewById(R.id.categories_pager));
        // Five tabs, in the same order as the home page's category buttons, so index 2 is
        // Adventure.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Adventure", pager.getAdapter().getPageTitle(2));

        // The first tab, most recent: 14 videos in pages of 6.
        RecyclerView grid = pager.findViewById(R.id.video_recycler);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The first page of six items arrives before any rows are bound, so both waits are needed
        // before reading Ocean Deep, the newest video.
        await(() -> grid.getAdapter().getItemCount() >= 6);
        await(() -> grid.getChildCount() > 0);
        assertEquals("Ocean Deep", ((TextView) grid.getChildAt(0).findViewById(R.id.video_name)).getText().toString());
        // Each pass must grow the list or await times out. With 14 items in pages of 6, the loop
        // runs twice: 6 to 12, then 12 to 14.
        while (grid.getAdapter().getItemCount() < 14) {
            int shown = grid.getAdapter().getItemCount();
            // To the end, away and back before the next page comes: that page is asked for once.
            grid.scrollBy(0, 100000);
            grid.scrollBy(0, -100000);
            grid.scrollBy(0, 100000);
            await(() -> grid.getAdapter().getItemCount() > shown);
        }
        // The last page is reached: showing the end again asks for nothing more.
        int requests = ApiServer.requests().size();
        grid.scrollToPosition(13);
        // Waiting for position 13 to be bound shows that the end was displayed before the requests
        // are checked.
        await(() -> grid.findViewHolderForAdapterPosition(13) != null);
        assertEquals(14, grid.getAdapter().getItemCount());
        assertFalse(ApiServer.requests().subList(requests, ApiServer.requests().size()).toString().contains("sort=recent"));

        SwipeRefreshLayout swipe = pager.findViewById(R.id.swipe_layout);
        // SwipeRefreshLayout keeps its listener in the private mListener field. Reflection calls
        // it as a pull would, without simulating the gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The refresh must empty the list at once, then fetch page 1 of the recent sort again.
        assertEquals(0, grid.getAdapter().getItemCount());
        await(() -> grid.getAdapter().getItemCount() >= 6);
        assertTrue(ApiServer.requests().subList(requests, ApiServer.requests().size()).contains("GET /v1/videos?page=1&sort=recent"));

        // A category tab lists only that category's videos, newest first; Top viewed lists the
        // highest view count first.
        pager.setCurrentItem(2, false);
        RecyclerView adventure = await(() -> grid(pager, 2));
        assertEquals(Arrays.asList("Lost Island", "Desert Race", "Mountain Rescue", "Pirate Bay Treasure", "Jungle Quest"),
                shown(adventure, R.id.video_name, 5));
        assertEquals(5, adventure.getAdapter().getItemCount());
        // Position 1 is next to the current tab, and ViewPager keeps one neighbour on each side by
        // default, so its view is expected to exist without waiting.
        RecyclerView topViewed = grid(pager, 1);
        List<String> counts = shown(topViewed, R.id.video_view_count, 6);
        // Counts must not increase from one item to the next; equal neighbours pass.
        for (int i = 1; i < counts.size(); i++) {
            assertTrue(counts.toString(), Long.parseLong(counts.get(i - 1)) >= Long.parseLong(counts.get(i)));
        }
    }

    /**
     * The grid of the categories tab at this position, once its view is made.
     */
    private static RecyclerView grid(ViewPager pager, int position) {
        // The fragment's view is null until the fragment has been created; grid then returns null
        // so callers can poll.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
        return page == null ? null : (RecyclerView) page.findViewById(R.id.video_recycler);
    }

    /**
     * The text of the given view in each of the grid's first items.
     */
    private static List<String> shown(RecyclerView grid, int id, int items) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < items; i++) {
            // Copied to an effectively final local so the lambda below can capture it.
            int position = i;
            // Scrolling each position into view lets its holder be bound, and await waits until
            // the holder for that position exists.
            grid.scrollToPosition(position);
            View item = await(() -> grid.findViewHolderForAdapterPosition(position)).itemView;
            texts.add(((TextView) item.findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void searchListsMatchesAndOpensOne() {
        MainActivity main = startApp();
        view(main, R.id.search_btn).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        EditText field = view(search, R.id.search_field);
        ListView results = view(search, R.id.search_results);

        int requests = ApiServer.requests().size();
        // An empty query must show the required-field error and send no request.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.error_field_required),
                ((TextInputLayout) view(search, R.id.search_wrapper)).getError().toString());
        assertEquals(requests, ApiServer.requests().size());

        field.setText("an");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> results.getAdapter().getCount() == 3);
        // The first request after the count must be the search: page 1, recent sort, query "an".
        // It returns three results, with Ocean Deep first.
        assertEquals("GET /v1/videos?page=1&sort=recent&q=an", ApiServer.requests().get(requests));
        assertEquals("Ocean Deep", ((Video) results.getAdapter().getItem(0)).getName());

        field.setText("no such cartoon");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A query with no matches empties the adapter. Searching "an" again restores exactly
        // three, so results are replaced rather than appended.
        await(() -> results.getAdapter().getCount() == 0);

        field.setText("an");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> results.getAdapter().getCount() == 3);
        // Clicking position 1 must open details for Robot Pranks.
        results.performItemClick(results.getAdapter().getView(1, null, results), 1, 1);
        VideoDetailsActivity details = next(search, VideoDetailsActivity.class);
        assertEquals("Robot Pranks", ((TextView) view(details, R.id.video_name)).getText().toString());
    }

    @Test
    public void videoDetailsPlayCountRelatedAndFavourite() {
        MainActivity main = startApp();
        ViewPager featured = view(main, R.id.featured_videos_pager);
        await(() -> featured.getChildCount() > 0);
        featured.getChildAt(0).performClick();
        // The screen updates this same object with the new count.
        String counted = String.valueOf(Long.parseLong(
                Video.fromBundle(shadowOf(main).peekNextStartedActivity().getExtras()).getViewCount()) + 1);
        VideoDetailsActivity details = next(main, VideoDetailsActivity.class);
        Video video = Video.fromBundle(details.getIntent().getExtras());

        assertEquals(video.getName(), ((TextView) view(details, R.id.video_name)).getText().toString());
        assertEquals(video.getCategoryName(), ((TextView) view(details, R.id.video_category)).getText().toString());
        assertEquals(video.getDescription(), ((TextView) view(details, R.id.video_description)).getText().toString());
        ShadowVideoView player = shadowOf((VideoView) view(details, R.id.video_view));
        assertEquals(video.getUrl(), player.getVideoURIString());
        // The player must hold the video's URL and be in the started state.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        TextView viewCount = view(details, R.id.video_view_count);
        // The count is updated after the screen opens, so the test waits for the incremented
        // value.
        await(() -> counted.equals(viewCount.getText().toString()));

        ListView related = view(details, R.id.related_videos);
        await(() -> related.getAdapter().getCount() > 1);
        // Every related item must share the video's category, and none may be the video itself.
        for (int i = 0; i < related.getAdapter().getCount(); i++) {
            Video other = (Video) related.getAdapter().getItem(i);
            assertEquals(video.getCategoryId(), other.getCategoryId());
            assertNotEquals(video.getId(), other.getId());
        }

        TextView favorite = view(details, R.id.favorite_btn);
        FavoriteVideosDbHelper db = MyApplication.getFavoriteVideosDbHelper();
        assertEquals(details.getString(R.string.action_add_to_favorites), favorite.getText().toString());
        favorite.performClick();
        awaitToast(details.getString(R.string.message_video_added_to_favorites));
        assertTrue(db.checkVideoInDB(video));
        // After adding, the button must switch to the remove label.
        assertEquals(details.getString(R.string.action_remove_from_favorites), favorite.getText().toString());
        // Stored once only.
        assertEquals(-1, db.addVideoToDB(video));
        assertEquals(1, db.getVideosFromDB().size());
        favorite.performClick();
        awaitToast(details.getString(R.string.message_video_deleted_from_favorites));
        assertFalse(db.checkVideoInDB(video));

        // A null view is passed to performItemClick; the first related video must open in a new
        // details screen.
        related.performItemClick(null, 0, 0);
        VideoDetailsActivity relatedDetails = next(details, VideoDetailsActivity.class);
        assertEquals(((Video) related.getAdapter().getItem(0)).getName(),
                ((TextView) view(relatedDetails, R.id.video_name)).getText().toString());
    }

    @Test
    public void favoritesPageListsDeletesAndOpens() {
        FavoriteVideosDbHelper db = MyApplication.getFavoriteVideosDbHelper();
        // Three favourites are written straight to the database before the app starts, each using
        // its name as id and an empty image list.
        for (String name : new String[]{"Jungle Quest", "Ocean Deep", "Silly Cats"}) {
            Video video = new Video();
            video.setId(name);
            video.setName(name);
            video.setCategoryName("Cartoons");
            video.setImages("");
            video.setUrl("http://localhost:8737/media/1.mp4");
            db.addVideoToDB(video);
        }
        MainActivity main = startApp();
        view(main, R.id.nav_favorites_btn).performClick();
        RecyclerView list = await(() -> (RecyclerView) main.findViewById(R.id.favorites_recycler));
        await(() -> list.getChildCount() == 3);
        assertEquals("Silly Cats", ((TextView) list.getChildAt(2).findViewById(R.id.video_name)).getText().toString());

        // Two rows deleted before the first has slid away.
        list.getChildAt(0).findViewById(R.id.delete_btn).performClick();
        list.getChildAt(1).findViewById(R.id.delete_btn).performClick();
        awaitToast(main.getString(R.string.message_video_deleted_from_favorites));
        await(() -> list.getAdapter().getItemCount() == 1);
        List<Video> stored = db.getVideosFromDB();
        assertEquals(1, stored.size());
        assertEquals("Silly Cats", stored.get(0).getName());

        // The adapter count drops before the removed rows leave the screen, so the child count is
        // awaited separately.
        await(() -> list.getChildCount() == 1);
        assertEquals("Silly Cats", ((TextView) list.getChildAt(0).findViewById(R.id.video_name)).getText().toString());
        list.getChildAt(0).performClick();
        VideoDetailsActivity details = next(main, VideoDetailsActivity.class);
        assertEquals("Silly Cats", ((TextView) view(details, R.id.video_name)).getText().toString());

        // Each read closed its cursor: the collector finds none left open. (Earlier tests' apps
        // leave their databases open, as a process does until it ends; those are not counted.)
        List<Object> leaks = new ArrayList<>();
        // Unclosed cursors or databases are reported when the collector finalises them. The
        // penalty listener runs inline and keeps only SQLite leak violations.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, violation -> {
                    if (violation instanceof SqliteObjectLeakedViolation) leaks.add(violation);
                }).build());
        // Up to five collection rounds, stopping early once any leak has been reported.
        for (int i = 0; i < 5 && leaks.isEmpty(); i++) {
            System.gc();
            System.runFinalization();
        }
        // Resetting the policy to LAX keeps this listener from collecting violations after the
        // test.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        assertEquals(Arrays.asList(), leaks);
    }

    @Test
    public void withoutTheApiTheHomePageEndsWithTheIndicatorHidden() {
        // With ApiServer stopped before the start, the home page must still hide its indicator and
        // leave the featured pager with no pages.
        ApiServer.stop();
        MainActivity main = startApp();
        View indicator = view(main, R.id.loading_indicator);
        await(() -> indicator.getVisibility() == View.INVISIBLE);
        assertEquals(0, ((ViewPager) view(main, R.id.featured_videos_pager)).getAdapter().getCount());
    }
}
