/*
 * Shares the wallhaven API endpoints, a sample image and the default search term as static
 * strings.
 */
package com.elsano.wally;

public class AppConstants {
    public static String CURRENT_SEARCH = "girls";
    public static String SEARCH_URL = "https://wallhaven.cc/api/v1/search";
    public static String SIDE_IMAGE = "https://w.wallhaven.cc/full/13/wallhaven-132wqw.jpg";
    /**
     * Fixed from SEARCH_URL at class load.
     */
    public static final String TOP_WALLS = SEARCH_URL + "?topRange=1w&q=abstract";
    public static String WALL_DETAILS = "https://wallhaven.cc/api/v1/w/";
}
