/*
 * Tests that the home screen's chips and search field each start SearchActivity with the right
 * "search" extra. The drawer-free home screen is shown as soon as setupActivity returns.
 */
package com.elsano.wally;

import android.content.Intent;
import android.widget.EditText;

import com.adroitandroid.chipcloud.ChipCloud;
import com.elsano.wally.ui.activity.HomeActivity;
import com.elsano.wally.ui.activity.SearchActivity;
import com.elsano.wally.ui.fragment.home.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends WithStubApi {
    private HomeActivity home;

    @Before
    public void open() {
        home = Robolectric.setupActivity(HomeActivity.class);
    }

    private String searched() {
        // Takes the next recorded intent off the shadow's queue, so each call sees a new start.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("search");
    }

    @Test
    public void chipStartsSearchWithItsKeyword() {
        ChipCloud cloud = home.findViewById(R.id.chip_cloud);
        // A new HomeFragment is made only to read its keyword array; the cloud must hold one chip
        // per keyword.
        assertEquals(new HomeFragment().getKeywords().length, cloud.getChildCount());
        // The ChipCloud stub keeps a chip's index equal to its label's position, so child 7 is the
        // eighth keyword.
        cloud.getChildAt(7).performClick();
        assertEquals("Nature", searched());
    }

    @Test
    public void searchButtonStartsSearchWithTheFieldsText() {
        home.findViewById(R.id.search).performClick();
        // An empty field still starts the search, with "" as the extra and not null.
        assertEquals("", searched());
        ((EditText) home.findViewById(R.id.search_text)).setText("Batman");
        home.findViewById(R.id.search).performClick();
        assertEquals("Batman", searched());
    }
}
