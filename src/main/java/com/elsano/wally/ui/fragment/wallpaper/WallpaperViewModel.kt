/*
 * Fetches wallpaper search results one page at a time over HTTP and exposes the growing list as
 * LiveData. getWallpapers creates the LiveData and starts a load only when nothing has been loaded
 * yet, so clearData must run first to start over. loadWallpapers runs a blocking Fuel GET on a new
 * thread and parses the "data" array of the JSON reply into Wallpaper objects with Gson. It then
 * appends them to loadedWallpapers on the main thread and posts that list. walls is lateinit, so
 * getWallpapers must have created it before any load finishes.
 */
package com.elsano.wally.ui.fragment.wallpaper

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.elsano.wally.AppConstants
import com.elsano.wally.model.Wallpaper
import org.json.JSONObject
import java.net.URLEncoder

class WallpaperViewModel(application: Application) : AndroidViewModel(application) {

    lateinit var walls: MutableLiveData<List<Wallpaper>>
    private val context: Context = getApplication<Application>().applicationContext
    var page = 1
    val wallpapers:ArrayList<Wallpaper> = ArrayList()

    val loadedWallpapers: ArrayList<Wallpaper> = ArrayList()


    /**
     * The page argument is used only when a load starts; if data is already loaded, the existing
     * LiveData is returned unchanged.
     */
    fun getWallpapers(category: String, page: Int): LiveData<List<Wallpaper>> {

        if (loadedWallpapers.size == 0) {
            walls = MutableLiveData()
            loadWallpapers(category, page)
        }
        return walls
    }

    fun clearData() {
        loadedWallpapers.clear()
        wallpapers.clear()
    }

    fun loadWallpapers(category: String, page: Int) {
        var path = AppConstants.SEARCH_URL
        // URLEncoder turns spaces into '+', so category "New York" with page 2 gives
        // "?q=New+York&page=2".
        var query = "?q=${URLEncoder.encode(category, "UTF-8")}&page=$page"

        val url = "$path$query"

        // Blocking request, run off the main thread
        Thread(Runnable {
            val (request, response, result) = url
                .httpGet()
                .responseString()
            when (result) {
                is Result.Failure -> {
                    // A failed request is only printed and walls gets no new value, so observers
                    // keep the list they already have.
                    val ex = result.getException()
                    println(ex)
                }
                is Result.Success -> {
                    val data = result.get()
                    val obj = JSONObject(data)
                    // The reply must be a JSON object with a "data" array. Each element is turned
                    // back into a string so Gson can map it to a Wallpaper.
                    val jsonArray = obj.getJSONArray("data")
                    val size = jsonArray.length()
                    val results = ArrayList<Wallpaper>()

                    for (x in 0 until size) {
                        val json = jsonArray.getJSONObject(x).toString()
                        val wallpaper = Gson().fromJson(json, Wallpaper::class.java)
                        results.add(wallpaper)
                    }
                    // The shared list is changed only on the main thread, where the RecyclerView
                    // reads it. Each page appends to it, so after page 3 it holds pages 1 to 3, and
                    // the same list object is set every time.
                    Handler(Looper.getMainLooper()).post {
                        loadedWallpapers.addAll(results)
                        walls.value = loadedWallpapers
                    }
                }
            }
        }).start()
    }

}
