/*
 * Gson model that maps pixel-size JSON keys such as 128px onto size-named properties like medium.
 */
package com.elsano.wally.model

import com.google.gson.annotations.SerializedName

data class Avatar(
    @SerializedName("128px")val medium: String,
    @SerializedName("200px")val large: String,
    @SerializedName("20px")val tiny: String,
    @SerializedName("32px")val small: String
)
