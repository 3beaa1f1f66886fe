/*
 * Tests SearchActivity against the stub server: the grid, paging on scroll, how the keyword
 * travels, and what empty or failed answers do. open builds the activity with the keyword as its
 * "search" extra; count reads the adapter's size and needs the adapter to be set.
 */
package com.elsano.wally;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsano.wally.ui.activity.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends WithStubApi {

    static SearchActivity open(String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("search", keyword);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    @Test
    public void showsMatchesInATwoColumnGridAndPagesOnScroll() throws Exception {
        SearchActivity search = open("Nature");
        assertEquals("Nature", search.getSupportActionBar().getTitle());
        RecyclerView list = search.findViewById(R.id.recyclerView);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        waitFor(() -> count(list) == 24);
        list.scrollBy(0, 10000);
        // Page 2 is fetched on a worker thread, and lands in the adapter's list only on the main thread.
        Thread.sleep(1000);
        // The sleep did not idle the main looper, so page 2 has not been added yet.
        assertEquals(24, count(list));
        // "nature" tags 28 wallpapers of the stub's catalogue: page 2 adds the last 4.
        waitFor(() -> count(list) == 28);
    }

    @Test
    public void keywordReachesTheServerAsTyped() throws Exception {
        RecyclerView list = open("New York").findViewById(R.id.recyclerView);
        // "New York" tags 6 wallpapers of the stub. Waiting for them ensures the first request has
        // finished before lastSearch is cleared, so it cannot overwrite the null.
        waitFor(() -> count(list) == 6);
        api.lastSearch = null;
        // The server splits the raw query at '&' before it decodes, so the value arrives whole
        // only if the app encodes it.
        open("Rock & Roll");
        waitFor(() -> api.lastSearch != null);
        assertEquals("Rock & Roll", api.lastSearch);
    }

    @Test
    public void noMatchOrAFailedRequestLeavesTheListAsItWas() throws Exception {
        // No wallpaper carries this tag, so the answer's data is empty and the list stays at 0.
        RecyclerView empty = open("nothing-tagged-so").findViewById(R.id.recyclerView);
        SearchActivity search = open("nature");
        RecyclerView list = search.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 24);
        assertEquals(0, count(empty));
        // With the server stopped, the page 2 request made by the scroll fails.
        api.stop();
        list.scrollToPosition(23);
        // The page number reaches 2 even though its fetch fails.
        waitFor(() -> search.getPage() == 2);
        Thread.sleep(500);
        // The sleep and the idle let the failed worker finish and run anything it posted, before
        // the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(24, count(list));
    }

    @Test
    public void upArrowGoesBack() {
        SearchActivity search = open("Cars");
        // clickMenuItem goes through onOptionsItemSelected as the up arrow does.
        shadowOf(search).clickMenuItem(android.R.id.home);
        assertTrue(search.isFinishing());
    }
}
