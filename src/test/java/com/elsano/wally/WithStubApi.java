/*
 * Base class of the Robolectric tests. JUnit runs startApi before a subclass's @Before and stopApi
 * after its @After, so each test gets a fresh stub server and AppConstants URLs that point at it.
 * waitFor lets the main looper and the app's worker threads make progress until a condition holds.
 */
package com.elsano.wally;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import wallpaperapi.WallpaperApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against the stand-in wallpaper API (stubs/api) on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithStubApi {
    protected WallpaperApiServer api;

    @Before
    public void startApi() throws IOException {
        // Each server binds a new free port, so the URLs are set again for every test.
        api = startStubApi();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /** Starts the stand-in API and points AppConstants at it. */
    public static WallpaperApiServer startStubApi() throws IOException {
        WallpaperApiServer api = new WallpaperApiServer();
        // These fields must point at the server before the app makes a request.
        AppConstants.SEARCH_URL = api.baseUrl() + "/api/v1/search";
        AppConstants.WALL_DETAILS = api.baseUrl() + "/api/v1/w/";
        AppConstants.SIDE_IMAGE = api.baseUrl() + "/img/side.png";
        return api;
    }

    /** Lets the main looper run until the condition holds: the app fetches on worker threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the main looper's clock by 50 ms and sleeps 10 ms of real time, so
        // worker threads can progress. The check fails after 1000 rounds, that is at least 10
        // seconds.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
