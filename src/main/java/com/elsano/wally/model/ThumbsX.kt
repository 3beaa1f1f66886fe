/*
 * Has the same three string fields as Thumbs but is a separate type.
 */
package com.elsano.wally.model

data class ThumbsX(
    val large: String,
    val original: String,
    val small: String
)
