/*
 * Tests the wallpaper detail screen. A card tapped in search results or in a category opens it, it
 * shows the uploader and tags fetched for the card, the set-wallpaper button shares the saved
 * file, and an id unknown to the server still shows the image. tapSecondCard picks the second
 * "nature" match of the stub, w17, whose tags are "landscapes" and "nature" and whose uploader is
 * "hokusai".
 */
package com.elsano.wally;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;
import com.elsano.wally.ui.activity.HomeActivity;
import com.elsano.wally.ui.activity.WallpaperDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WallpaperDetailActivityTest extends WithStubApi {

    /** Taps the second card, the stub's "w17", tagged "landscapes" and "nature" by "hokusai". */
    private static Intent tapSecondCard(RecyclerView list) throws Exception {
        // The holder at position 1 exists only after the results arrive and the list is laid out.
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The list's context is the activity that started the detail screen, so its shadow holds
        // the intent.
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(WallpaperDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The extra is the card's Wallpaper as JSON, so it names the card's id.
        assertTrue(intent.getStringExtra("wall").contains("\"id\":\"w17\""));
        return intent;
    }

    private static WallpaperDetailActivity openDetail(Intent intent) {
        return Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup().get();
    }

    private static void assertShowsUploaderAndTags(WallpaperDetailActivity detail) throws Exception {
        TextView username = detail.findViewById(R.id.username);
        waitFor(() -> username.getText().length() > 0);
        assertEquals("hokusai", username.getText().toString());
        // The tags join in the order the server lists them; for w17 the stub lists the keyword
        // first and then the category.
        assertEquals("landscapes, nature", ((TextView) detail.findViewById(R.id.tags)).getText().toString());
    }

    @Test
    public void cardInSearchResultsOpensItsDetails() throws Exception {
        RecyclerView list = SearchActivityTest.open("nature").findViewById(R.id.recyclerView);
        assertShowsUploaderAndTags(openDetail(tapSecondCard(list)));
    }

    @Test
    public void cardInACategoryOpensItsDetails() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        HomeActivityTest.select(home, R.id.nav_nature);
        // The list is found through the activity because it lives inside the fragment that is
        // shown.
        assertShowsUploaderAndTags(openDetail(tapSecondCard(home.findViewById(R.id.recyclerView))));
    }

    @Test
    public void setAsWallpaperHandsTheSavedImageToOtherApps() throws Exception {
        RecyclerView list = SearchActivityTest.open("nature").findViewById(R.id.recyclerView);
        WallpaperDetailActivity detail = openDetail(tapSecondCard(list));
        // The click starts the download on a worker thread, so the chooser appears later.
        detail.findViewById(R.id.set_wallpaper).performClick();
        // peek leaves the intent in the queue for the next line to take.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // The chooser carries the ACTION_ATTACH_DATA intent in its EXTRA_INTENT.
        Intent attach = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = attach.getData();
        assertEquals("content://com.elsano.wally.provider", uri.getScheme() + "://" + uri.getAuthority());
        byte[] image;
        // The image is fetched again; the stub derives an image only from its path, so it serves
        // the same bytes both times.
        try (InputStream in = new URL(detail.getWallpaper().getPath()).openStream()) {
            image = in.readAllBytes();
        }
        // Reading back through the provider proves that the file behind the URI holds exactly the
        // downloaded bytes.
        try (InputStream saved = detail.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(image, saved.readAllBytes());
        }
    }

    @Test
    public void wallpaperTheServerDoesNotKnowStillShowsItsImage() throws Exception {
        String path = api.baseUrl() + "/img/gone.png";
        // The stub answers 404 for the details of an unknown id, but it serves an image for any
        // /img/ name.
        String wall = "{\"id\":\"gone\",\"path\":\"" + path + "\",\"thumbs\":{\"original\":\"" + path + "\"}}";
        WallpaperDetailActivity detail = openDetail(new Intent(RuntimeEnvironment.getApplication(), WallpaperDetailActivity.class).putExtra("wall", wall));
        ImageView image = detail.findViewById(R.id.wall_image);
        // Glide stores its Request in the view's tag, and the request completes once the image has
        // loaded.
        waitFor(() -> ((Request) image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)).isComplete());
        // The failed details fetch is only printed, and the screen stays open.
        assertFalse(detail.isFinishing());
    }
}
