/*
 * Callback interface that hands one Wallpaper to its implementer's click method.
 */
package com.elsano.wally.listener

import com.elsano.wally.model.Wallpaper

interface ItemClickListener {

    fun click(wallpaper: Wallpaper)
}
