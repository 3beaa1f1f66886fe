/*
 * Uploader record that nests an Avatar beside group and username strings.
 */
package com.elsano.wally.model

data class Uploader(
    val avatar: Avatar,
    val group: String,
    val username: String
)
