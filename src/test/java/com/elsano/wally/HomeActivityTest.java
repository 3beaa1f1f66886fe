/*
 * Robolectric tests of the home screen and its navigation drawer. JUnit runs the superclass
 * @Before first, so the stub server is up and AppConstants points at it before open builds the
 * activity. Each test picks drawer items through the menu, idles the main looper so the change
 * lands, and then checks the fragment in nav_host_fragment, the action-bar title, or the intents
 * that the shadow activity recorded. Results fetched over the network arrive through worker
 * threads, so the tests wait for them with waitFor.
 */
package com.elsano.wally;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsano.wally.ui.activity.HomeActivity;
import com.elsano.wally.ui.fragment.home.HomeFragment;
import com.elsano.wally.ui.fragment.wallpaper.WallpaperFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends WithStubApi {
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.elsano.wally";
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void open() {
        // setup() takes the activity through create, start and resume. The controller is kept so
        // that recreate can be called later.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
    }

    private void select(int item) {
        select(home, item);
    }

    /** Picks a drawer item the way a tap does, through NavigationView's listener. */
    static void select(HomeActivity home, int item) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        // The selection's effects are posted to the main looper, which runs only when idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        // The fragment that the manager currently holds in the nav_host_fragment container.
        return home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    @Test
    public void startShowsTitleDrawerHomeAndAsksForStorage() throws Exception {
        assertEquals("Wally - The Wallpaper App", home.getSupportActionBar().getTitle());
        assertNotNull(((Toolbar) home.findViewById(R.id.toolbar)).getNavigationIcon());
        ImageView header = home.findViewById(R.id.headerImage);
        // The header image loads asynchronously, so the test waits for the drawable.
        waitFor(() -> header.getDrawable() != null);
        assertTrue(shown() instanceof HomeFragment);
        // The start asks for exactly one permission, external storage write.
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void categoryShowsItsWallpapersAndPages() throws Exception {
        select(R.id.nav_nature);
        assertEquals("Nature", home.getSupportActionBar().getTitle());
        assertEquals("nature", shown().getArguments().getString("cat"));
        RecyclerView list = shown().requireView().findViewById(R.id.recyclerView);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // 24 is one full first page of the stub's "nature" results.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 24);
        // Scrolling far past the end reaches the last item, which triggers the next page.
        list.scrollBy(0, 10000);
        // Page 2 is fetched on a worker thread, and lands in the adapter's list only on the main thread.
        Thread.sleep(1000);
        // Sleeping does not run the main looper, so the count stays 24 until waitFor idles it.
        assertEquals(24, list.getAdapter().getItemCount());
        // 28 is the first page plus the 4 results of page 2.
        waitFor(() -> list.getAdapter().getItemCount() == 28);

        // A new view of the same fragment, as on a return from the back stack, starts again at page 1.
        // It keeps the old scroll position, so it may fetch page 2 at once as well.
        Fragment category = shown();
        // commitNow runs each transaction at once. Detaching and then attaching destroys the
        // fragment's view and builds a new one.
        home.getSupportFragmentManager().beginTransaction().detach(category).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(category).commitNow();
        RecyclerView again = category.requireView().findViewById(R.id.recyclerView);
        // The count is at least 24, not exactly 24, because the kept scroll position may add page
        // 2.
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getItemCount() >= 24);
    }

    @Test
    public void recreatingKeepsTheCategoryShown() {
        select(R.id.nav_nature);
        // recreate destroys the activity and builds a new one from its saved state, so home must
        // point to the new instance.
        home = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nature", shown().getArguments().getString("cat"));
        assertEquals("Nature", home.getSupportActionBar().getTitle());
    }

    @Test
    public void homeShowsTheHomeScreenAgain() {
        select(R.id.nav_anime);
        assertTrue(shown() instanceof WallpaperFragment);
        select(R.id.nav_home);
        assertTrue(shown() instanceof HomeFragment);
        assertEquals("Wally - The Wallpaper App", home.getSupportActionBar().getTitle());
    }

    @Test
    public void exitFinishes() {
        select(R.id.nav_exit);
        assertTrue(home.isFinishing());
    }

    @Test
    public void rateUsOpensTheStoreOrElseTheWebPage() {
        select(R.id.nav_rate_us);
        assertEquals("market://details?id=com.elsano.wally", shadowOf(home).getNextStartedActivity().getDataString());

        // From here, starting an intent that nothing resolves throws ActivityNotFoundException, so
        // the market link fails and the app has to fall back.
        shadowOf(home.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        // The browser must list CATEGORY_DEFAULT as well as https VIEW, or an implicit intent does
        // not resolve to it.
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(browser, web);
        select(R.id.nav_rate_us);
        assertEquals(STORE_PAGE, shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareSendsTheAppLinkAsText() {
        select(R.id.nav_share);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // endsWith lets the shared text have a lead-in before the link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE_PAGE));
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Opened without animation, so it is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        home.onBackPressed();
        // The drawer slides shut one drawn frame at a time, and Robolectric draws nothing: step the frames.
        for (int frame = 0; frame < 60 && drawer.isDrawerOpen(GravityCompat.START); frame++) {
            // The loop stops at 60 frames of 16 ms, about one simulated second, and steps the
            // drawer's scroll after each frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the drawer.
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // With the drawer closed, back finishes the activity.
        assertTrue(home.isFinishing());
    }
}
