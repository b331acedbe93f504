/*
 * Drives the app end to end against the stub server. The latest tab, category grid and favourites
 * tab are loaded, searched, refreshed and used to play, share and favourite stations, and the
 * results are read from views, toasts, dialogs and started activities. Two tests hold the
 * AsyncTask loads in a list and run them later, to check what a refresh or a left screen does with
 * a result that arrives late. The offline tests check that failed or impossible loads leave the
 * lists without adapters.
 */
package com.norvemex.banglaradioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvemex.banglaradioapp.api.ApiConfig;
import com.norvemex.banglaradioapp.fragments.CategoryFragment;
import com.norvemex.banglaradioapp.fragments.CategoryRadioFragment;
import com.norvemex.banglaradioapp.fragments.FavoriteFragment;
import com.norvemex.banglaradioapp.fragments.RadioListFragment;
import com.norvemex.banglaradioapp.fragments.TabsFragment;
import com.norvemex.banglaradioapp.models.Radio;
import com.norvemex.banglaradioapp.utilities.AudioHelper;
import com.norvemex.banglaradioapp.utilities.FavoriteDatabase;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListsTest extends AppTestBase {

    /**
     * Category 2's stations in the order its list shows them; index 3 is the station played in the
     * category test.
     */
    private static final List<String> MUSIC = Arrays.asList("Bangla Beats FM", "Rabindra Sangeet",
            "Folk Baul Radio", "Dhaka Hits FM", "Nazrul Geeti");

    private void search(String query) {
        MenuItem item = menuItem(R.id.search);
        // Expanded first so the SearchView is active; submit is false, so the query is only typed,
        // not submitted.
        item.expandActionView();
        ((SearchView) MenuItemCompat.getActionView(item)).setQuery(query, false);
    }

    private ListView openMusicCategory() throws InterruptedException {
        tab(1);
        GridView grid = fragment(CategoryFragment.class).getView().findViewById(R.id.grid_radio_category);
        // The stub data has three categories; the cell at position 1 opens the category whose id
        // is 2, as the category test asserts.
        pump(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        shadowOf(grid).performItemClick(1);
        pump(() -> fragment(CategoryRadioFragment.class) != null && fragment(CategoryRadioFragment.class).getView() != null);
        ListView list = fragment(CategoryRadioFragment.class).getView().findViewById(R.id.list_radio);
        pump(() -> names(list).size() == 5);
        return list;
    }

    @Test
    public void latestTabListsStationsNewestFirst() throws Exception {
        ListView list = latest();
        // Index 0 is the newest and index 12 the oldest of the 13 rows.
        assertEquals("Get More Stations", names(list).get(0));
        assertEquals("Radio Dhaka News", names(list).get(12));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("News", ((TextView) row.findViewById(R.id.radio_category)).getText().toString());
    }

    /** The centre colour of the stub server's image of that name. */
    private static int served(String image) throws IOException {
        byte[] png = Files.readAllBytes(Path.of("stubs/api/upload", image));
        return BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(32, 32);
    }

    /** Whether the view's image has that centre colour, which the placeholder has not. */
    private static boolean shows(View view, int imageId, int colour) {
        // The centre pixel is compared, which stays the same when the image is scaled to a
        // different size.
        Bitmap shown = ((BitmapDrawable) ((ImageView) view.findViewById(imageId)).getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == colour;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the bar's logo is scaled, and only real graphics keep a scaled bitmap's pixels
    public void rowsBarAndCategoryCellsShowTheServedLogos() throws Exception {
        int padma = served("padma.png"), music = served("music.png");
        ListView list = latest();
        // Row 1 is Radio Padma, whose logo is padma.png; pumping until the colour shows waits out
        // Picasso's background load.
        pump(() -> shows(list.getChildAt(1), R.id.radio_logo, padma));
        shadowOf(list).performItemClick(1);
        // Playing sets the main bar's logo to the same image once state reaches 1.
        pump(() -> AudioHelper.state == 1 && shows(activity.findViewById(R.id.main_bar), R.id.main_bar_logo, padma));
        tab(1);
        GridView grid = fragment(CategoryFragment.class).getView().findViewById(R.id.grid_radio_category);
        pump(() -> grid.getChildCount() == 3 && shows(grid.getChildAt(1), R.id.category_image, music));
    }

    @Test
    public void searchFiltersByNameAndEmptyQueryRestoresEachOnceAfterRefresh() throws Exception {
        ListView list = latest();
        search("DHAKA");
        // Matching ignores case: DHAKA finds both stations with Dhaka in their names.
        assertEquals(Arrays.asList("Dhaka Hits FM", "Radio Dhaka News"), names(list));
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.refresh, 0);
        // The refresh reloads all 13 rows although the query is still set.
        pump(() -> names(list).size() == 13);
        search("");
        // 13 and not 26: clearing the query after the refresh shows each station once.
        assertEquals(13, names(list).size());
    }

    @Test
    public void swipeReloadsAfterThreeSeconds() throws Exception {
        ListView list = latest();
        search("dhaka");
        SwipeRefreshLayout swipe = fragment(RadioListFragment.class).getView().findViewById(R.id.swipeRefreshLayout);
        // The layout keeps its listener in a private field, read by reflection to start the
        // refresh as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // After 2.9 s the two filtered rows are still shown; the reload to 13 comes only after the
        // 3 s delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(2, names(list).size());
        pump(() -> names(list).size() == 13);
    }

    @Test
    public void categoryOpensItsOwnStationsSearchesAndBackReturnsToGrid() throws Exception {
        // Waits for the latest list first, so its load is done before the category is opened.
        latest();
        ListView list = openMusicCategory();
        assertEquals(2, ApiConfig.SELECTED_CATEGORY_ID);
        assertEquals(MUSIC, names(list));
        search("geeti");
        assertEquals(Arrays.asList("Nazrul Geeti"), names(list));
        search("");
        assertEquals(MUSIC, names(list));
        // Position 3 of MUSIC is Dhaka Hits FM, the station expected to play.
        shadowOf(list).performItemClick(3);
        pump(() -> AudioHelper.state == 1 && "Dhaka Hits FM".equals(activity.getStation()));
        activity.onBackPressed();
        pump(() -> fragment(CategoryRadioFragment.class) == null);
        // Back pops the category list and shows the grid again.
        assertTrue(fragment(CategoryFragment.class).getView().findViewById(R.id.grid_radio_category).isShown());
    }

    /** Runs the loads held back from the task executor, each on a thread of its own as it would. */
    private static void runLoads(List<Runnable> loads) throws InterruptedException {
        for (Runnable load : loads) {
            Thread thread = new Thread(load);
            // Joined before the next one starts, so loads finish one at a time in the order they
            // were queued.
            thread.start();
            thread.join();
        }
        loads.clear();
    }

    @Test
    public void refreshDuringTheFirstLoadListsEachStationOnce() throws Exception {
        List<Runnable> loads = new ArrayList<>();
        // AsyncTasks are queued here instead of run, so the test decides when each load happens.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        start();
        pump(() -> fragment(RadioListFragment.class).getView() != null);
        // The refresh comes while the first load is still on its way.
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.refresh, 0);
        runLoads(loads);
        ListView list = fragment(RadioListFragment.class).getView().findViewById(R.id.list_radio);
        // Waits for at least 13 so that a doubled list of 26 reaches the assertion and fails there
        // instead of timing out.
        pump(() -> names(list).size() >= 13);
        assertEquals(13, names(list).size());
    }

    @Test
    public void listsLeftWhileLoadingIgnoreTheLateResult() throws Exception {
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        start();
        pump(() -> fragment(CategoryFragment.class) != null && fragment(CategoryFragment.class).getView() != null);
        // The drawer's "recent" puts new tabs in place of the ones whose lists are still loading.
        TabsFragment loading = fragment(TabsFragment.class);
        ((NavigationView) activity.findViewById(R.id.main_drawer)).getMenu().performIdentifierAction(R.id.drawer_recent, 0);
        pump(() -> fragment(TabsFragment.class) != loading && fragment(CategoryFragment.class) != null
                && fragment(CategoryFragment.class).getView() != null);
        // Runs both the old tabs' loads and the new tabs' loads; the new latest list must still
        // show 13 rows.
        runLoads(loads);
        ListView list = fragment(RadioListFragment.class).getView().findViewById(R.id.list_radio);
        pump(() -> names(list).size() == 13);
        tab(1);
        GridView grid = fragment(CategoryFragment.class).getView().findViewById(R.id.grid_radio_category);
        pump(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        shadowOf(grid).performItemClick(1);
        pump(() -> fragment(CategoryRadioFragment.class) != null);
        // Back leaves the category before its stations arrive.
        activity.onBackPressed();
        pump(() -> fragment(CategoryRadioFragment.class) == null);
        // The category's load now completes after its fragment is gone; the grid must still be on
        // screen.
        runLoads(loads);
        pump(() -> true);
        assertTrue(grid.isShown());
    }

    @Test
    public void favouriteAddedByLongPressShowsInFavouritesTabAndIsRemovedThere() throws Exception {
        ListView list = latest();
        // Row 1 of the latest list is Radio Padma; the category's row 0 is Bangla Beats FM.
        contextItem(list, 1, R.id.menu_context_favorite);
        assertEquals(activity.getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast());
        ListView category = openMusicCategory();
        contextItem(category, 0, R.id.menu_context_favorite);
        tab(0);
        // Favourites are listed in the order they were added.
        tab(2);
        View favorites = fragment(FavoriteFragment.class).getView();
        ListView favoriteList = favorites.findViewById(R.id.list_radio_fav);
        assertEquals(Arrays.asList("Radio Padma", "Bangla Beats FM"), names(favoriteList));
        shadowOf(favoriteList).performItemClick(1);
        pump(() -> AudioHelper.state == 1 && "Bangla Beats FM".equals(activity.getStation()));
        contextItem(favoriteList, 0, R.id.menu_context_share);
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith("I'm Listening Radio Padma"));
        // The first removal takes Radio Padma, which moves Bangla Beats FM up to row 0, so the
        // second removes it and the list is empty.
        contextItem(favoriteList, 0, R.id.menu_context_favorite);
        contextItem(favoriteList, 0, R.id.menu_context_favorite);
        assertEquals(0, favoriteList.getAdapter().getCount());
        // With no favourites, the empty-list text is shown.
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.textView1).getVisibility());
    }

    @Test
    public void secondLongPressRemovesAFavourite() throws Exception {
        ListView list = latest();
        contextItem(list, 1, R.id.menu_context_favorite);
        // The same row pressed twice: the first press adds, the second removes.
        contextItem(list, 1, R.id.menu_context_favorite);
        assertEquals(activity.getString(R.string.favorite_removed), ShadowToast.getTextOfLatestToast());
        tab(2);
        assertEquals(0, ((ListView) fragment(FavoriteFragment.class).getView().findViewById(R.id.list_radio_fav)).getAdapter().getCount());
    }

    @Test
    public void stationIsSharedAsText() throws Exception {
        ListView list = latest();
        contextItem(list, 1, R.id.menu_context_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text begins with a phrase followed by the station's name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I'm Listening Radio Padma"));
    }

    @Test
    public void offlineShowsAlertAndEachListStaysEmpty() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes NetworkChecker report disconnected.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Added before start so the favourites tab has a row to click while offline.
        new FavoriteDatabase(app()).insertFavorite(new Radio("12", "Radio Padma", "News", "http://streams.example/padma", "padma.png"));
        start();
        // Two toasts are awaited before the latest one is read.
        pump(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        // The alert's title is compared as the exact text the app sets.
        assertEquals("সতর্ক!!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Neither list gets an adapter when no load runs.
        assertNull(((ListView) fragment(RadioListFragment.class).getView().findViewById(R.id.list_radio)).getAdapter());
        assertNull(((GridView) fragment(CategoryFragment.class).getView().findViewById(R.id.grid_radio_category)).getAdapter());
        tab(2);
        shadowOf((ListView) fragment(FavoriteFragment.class).getView().findViewById(R.id.list_radio_fav)).performItemClick(0);
        // Playing offline adds a third toast, and the state stays 0, so no stream started.
        pump(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(0, AudioHelper.state);
    }

    @Test
    public void unreachableServerShowsNoConnectionToast() throws Exception {
        // With the server stopped, the HTTP request fails, fetchJson returns null and the app
        // treats that as no connection.
        server.stop();
        start();
        pump(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) fragment(RadioListFragment.class).getView().findViewById(R.id.list_radio)).getAdapter());
    }
}
