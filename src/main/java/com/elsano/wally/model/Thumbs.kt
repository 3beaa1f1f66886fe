/*
 * Immutable record of three thumbnail strings: large, original and small.
 */
package com.elsano.wally.model

data class Thumbs(
    val large: String,
    val original: String,
    val small: String
)
