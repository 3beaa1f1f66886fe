/*
 * Immutable tag record whose property names, such as category_id, keep snake_case.
 */
package com.elsano.wally.model

data class Tag(
    val alias: String,
    val category: String,
    val category_id: Int,
    val created_at: String,
    val id: Int,
    val name: String,
    val purity: String
)
