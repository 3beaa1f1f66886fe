/*
 * Shows wallpapers for one category in a RecyclerView and loads more pages as the list is
 * scrolled. It reads the "cat" argument, resets the view model and asks it for page 1, then
 * observes the returned LiveData. The first emission builds a WallpaperAdapter over the emitted
 * list, and later emissions only notify that adapter. Reaching the end of the list raises page and
 * asks the view model for the next page, which is appended to the same list. Tapping an item turns
 * it into JSON with Gson and opens WallpaperDetailActivity with it under "wall".
 */
package com.elsano.wally.ui.fragment.wallpaper

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.elsano.wally.R
import com.elsano.wally.listener.EndlessRecyclerOnScrollListener
import com.elsano.wally.listener.ItemClickListener
import com.elsano.wally.model.Wallpaper
import com.elsano.wally.ui.activity.WallpaperDetailActivity
import com.elsano.wally.ui.adapter.WallpaperAdapter

class WallpaperFragment : Fragment(),  ItemClickListener {

    companion object {
        fun newInstance() = WallpaperFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.wallpaper_fragment, container, false)
    }

    private lateinit var viewModel: WallpaperViewModel

    lateinit var adapter: WallpaperAdapter

    /**
     * The wallpaper is passed as a JSON string extra, so the detail screen has to parse it back
     * into the same model class.
     */
    override fun click(wallpaper: Wallpaper) {
        val wall = Gson().toJson(wallpaper)
        startActivity(Intent(viewModel.getApplication(), WallpaperDetailActivity::class.java).putExtra("wall", wall))

    }
    /**
     * Last requested page. It starts at 1 with each new view and grows once per load-more from
     * scrolling.
     */
    var page = 1

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(WallpaperViewModel::class.java)
        // Clearing first leaves loadedWallpapers empty, so getWallpapers makes new LiveData and
        // starts a request for page 1 instead of returning the old data.
        viewModel.clearData()
        page = 1
        // arguments!! throws if the fragment has no arguments, and a missing "cat" key gives the
        // empty string.
        val cat = arguments!!.getString("cat", "")
        // Request the first page once and observe that same LiveData
        val wallpapers = viewModel.getWallpapers(cat, page)
        if (context != null) {
            wallpapers.observe(this, Observer {
                // The view model posts the same list object each time, so once page is above 1 the
                // adapter already holds that list and only needs a refresh. For example, when page
                // 2 arrives the adapter is notified rather than replaced.
                if (page > 1) {
                    adapter.notifyDataSetChanged()

                } else {
                    adapter = WallpaperAdapter(
                        it,
                        viewModel.getApplication(),
                        this
                    )
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
                        adapter
                }
            })
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                // page is raised before the request, so the first load-more asks for page 2.
                ++page
                viewModel.loadWallpapers(cat, page)
            }
        })

    }



}
