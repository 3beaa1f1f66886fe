/*
 * Binds each Wallpaper in a list to a card inflated from wallpaper_layout, loading its
 * thumbs.original image with Glide behind a placeholder. Card clicks are passed to the
 * ItemClickListener. The list is held by reference and counted on each call, so items its owner
 * appends show after a notify.
 */
package com.elsano.wally.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.elsano.wally.R
import com.elsano.wally.listener.ItemClickListener
import com.elsano.wally.model.Wallpaper

class WallpaperAdapter(var wallpapers: List<Wallpaper>, internal var context: Context,val listener: ItemClickListener) : RecyclerView.Adapter<WallpaperAdapter.MyViewHolder>() {

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		/**
		 * The image and card views are looked up once per inflated view, so rebinding a recycled
		 * holder reuses them.
		 */
		val image = view.findViewById<ImageView>(R.id.wall_image)
        val card = view.findViewById<CardView>(R.id.card)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.wallpaper_layout,parent,false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
		holder.image.loadUrl(wallpapers[position].thumbs.original)
        holder.card.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                // Uses the position captured when the row was bound.
                listener.click(wallpapers[position])
            }

        })
    }

	/**
	 * Declared inside the adapter so Glide can use the adapter's context.
	 */
	fun ImageView.loadUrl(url: String) {
		Glide.with(context).load(url).placeholder(R.mipmap.placeholder_wally).into(this)
	}

    override fun getItemCount(): Int {
        return wallpapers.size
    }




}
