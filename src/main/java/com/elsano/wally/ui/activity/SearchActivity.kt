/*
 * Shows a two-column grid of wallpapers found for the search term passed in the intent's "search"
 * extra, and lets the user open any of them. onCreate stores the term in
 * AppConstants.CURRENT_SEARCH, sets up the grid and adapter, logs an analytics event, then loads
 * the first page. loadWallpapers reads the shared term and the page counter, fetches that page and
 * appends its results to the list the adapter also holds. Each scroll-triggered load raises the
 * page first, and clicks come back through click, which opens the detail screen.
 */
package com.elsano.wally.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.elsano.wally.AppConstants
import com.elsano.wally.R
import com.elsano.wally.listener.EndlessRecyclerOnScrollListener
import com.elsano.wally.listener.ItemClickListener
import com.elsano.wally.model.Wallpaper
import com.elsano.wally.ui.adapter.WallpaperAdapter
import kotlinx.android.synthetic.main.activity_search.*
import org.json.JSONObject
import java.net.URLEncoder

class SearchActivity : AppCompatActivity(),ItemClickListener{

    /**
     * The adapter is given this same list object, so appending here and calling
     * notifyDataSetChanged is how new pages reach the grid.
     */
    val wallpapers = ArrayList<Wallpaper>()
    var keyword = ""
    lateinit var adapter : WallpaperAdapter
    /**
     * Page number sent with each request; it starts at 1 and is raised before every later load.
     */
    var page = 1

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setSupportActionBar(toolbar)

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)


        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // loadWallpapers reads the term from AppConstants.CURRENT_SEARCH, not from a field of this
        // activity.
        AppConstants.CURRENT_SEARCH = intent.getStringExtra("search")

        supportActionBar!!.title = AppConstants.CURRENT_SEARCH

        val manager = GridLayoutManager(this,2)
        recyclerView.layoutManager = manager
        // The adapter is assigned before the first load, so the lateinit field is set by the time
        // results are posted back.
        adapter = WallpaperAdapter(wallpapers,this,this)
        recyclerView.adapter = adapter

        recyclerView.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                // The counter is raised before the request, so the first scroll-triggered load
                // asks for page 2.
                page++
                loadWallpapers()
            }
        })

        sendEvent(AppConstants.CURRENT_SEARCH)
        loadWallpapers()
    }

    /**
     * The wallpaper travels as a Gson JSON string under the "wall" extra, so the detail screen
     * must read that key and shape.
     */
    override fun click(wallpaper: Wallpaper) {
        startActivity(Intent(this, WallpaperDetailActivity::class.java).putExtra("wall", Gson().toJson(wallpaper)))
    }

    fun loadWallpapers(){
        // For example, the query "cats" on page 2 gives SEARCH_URL?q=cats&page=2. The keyword is
        // URL-encoded as UTF-8, so "Rock & Roll" stays one value.
        val url = "${AppConstants.SEARCH_URL}?q=${URLEncoder.encode(AppConstants.CURRENT_SEARCH, "UTF-8")}&page=$page"
        // The request blocks, so it runs on a worker thread; the results go back to the UI thread
        // to be added and shown.
        Thread(Runnable {
            val (request, response, result) = url.httpGet().responseString()
            // On failure the exception is only printed and the list is left unchanged.
            when (result) {
                is Result.Failure -> {
                    val ex = result.getException()
                    println(ex)
                }
                is Result.Success -> {
                    val data = result.get()
                    // The body must be a JSON object whose "data" array holds one object per
                    // wallpaper, each mapped by Gson onto Wallpaper.
                    val jsonArray = JSONObject(data).getJSONArray("data")
                    val results = ArrayList<Wallpaper>()
                    for (i in 0 until jsonArray.length()){
                        val wallpaper = Gson().fromJson(jsonArray.getJSONObject(i).toString(),Wallpaper::class.java)
                        results.add(wallpaper)
                    }
                    // The adapter's list is changed only on the UI thread, where the grid reads it.
                    runOnUiThread{
                        wallpapers.addAll(results)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }).start()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            // This id is the action-bar up arrow enabled in onCreate; it behaves like the back
            // button.
            if (item.itemId == android.R.id.home){
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Logs an analytics event named "search" with the term under the "keyword" parameter.
     */
    fun sendEvent(name: String){
        val bundle = Bundle()
        bundle.putString("keyword", name)
        firebaseAnalytics.logEvent("search", bundle)
    }
}
