package com.elsano.wally.model

/**
 * One wallpaper of a search page. Property names are the JSON keys; path is the full image's URL.
 */
data class Wallpaper(
    val id: String,
    val path: String,
    val thumbs: Thumbs
)
