package com.elsano.wally.model

/**
 * The "data" object of the wallpaper details answer (WALL_DETAILS + id).
 */
data class WallpaperDetail(
    val thumbs: ThumbsX,
    val uploader: Uploader,
    val tags: List<Tag>
)
