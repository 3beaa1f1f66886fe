/*
 * Does not extend WithStubApi, so it starts the stub server itself and stops it in finally, even
 * when a lookup throws. It builds HomeActivity through the package's launcher intent and prints
 * the toolbar title, every drawer item and every home chip, in order.
 */
package com.elsano.wally;

import android.content.Intent;
import android.view.Menu;

import com.adroitandroid.chipcloud.ChipCloud;
import com.elsano.wally.ui.activity.HomeActivity;
import com.google.android.material.chip.Chip;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wallpaperapi.WallpaperApiServer;

/**
 * The README's start (mvn test -Dtest=Start): launches the app under Robolectric, its host here,
 * against the stand-in API, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        WallpaperApiServer api = WithStubApi.startStubApi();
        try {
            // The launcher intent gives the activity the action and category that a tap on the
            // launcher icon gives.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.elsano.wally");
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
            System.out.println("Toolbar: " + home.getSupportActionBar().getTitle());
            Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
            for (int i = 0; i < drawer.size(); i++) {
                System.out.println("Drawer: " + drawer.getItem(i).getTitle());
            }
            ChipCloud chips = home.findViewById(R.id.chip_cloud);
            for (int i = 0; i < chips.getChildCount(); i++) {
                // The cast holds because the ChipCloud stub adds material Chip views.
                System.out.println("Chip: " + ((Chip) chips.getChildAt(i)).getText());
            }
        } finally {
            api.stop();
        }
    }
}
