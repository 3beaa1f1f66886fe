/*
 * Shows one wallpaper that arrives as JSON in the "wall" extra. onCreate loads the full image at
 * once and then calls loadDetails, which fetches the details by id on a worker thread and fills in
 * the uploader name, the tags and the avatar. The button runs setWallpaper: on another worker
 * thread it downloads the full image, saves it, and offers it through a content URI to an app the
 * user picks. Both workers read `wallpaper`, which onCreate sets before either can start, and they
 * touch views only inside runOnUiThread.
 */
package com.elsano.wally.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.elsano.wally.AppConstants
import com.elsano.wally.R
import com.elsano.wally.model.Wallpaper
import com.elsano.wally.model.WallpaperDetail
import kotlinx.android.synthetic.main.activity_wallpaper_detail.*
import org.json.JSONObject
import java.io.File

class WallpaperDetailActivity : AppCompatActivity() {

    /**
     * Set only in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var wallpaper: Wallpaper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallpaper_detail)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        wallpaper = Gson().fromJson(intent.getStringExtra("wall"), Wallpaper::class.java)
        supportActionBar!!.title = wallpaper.id
        Glide.with(this).load(wallpaper.path).placeholder(R.mipmap.placeholder_wally).into(wall_image)
        set_wallpaper.setOnClickListener { setWallpaper() }
        loadDetails()
    }

    fun loadDetails() {
        Thread(Runnable {
            // The call blocks this worker thread until the answer comes. The id is appended with
            // no separator, so WALL_DETAILS must end in one, as the tests' "/api/v1/w/" does.
            val (request, response, result) = "${AppConstants.WALL_DETAILS}${wallpaper.id}".httpGet().responseString()
            when (result) {
                is Result.Failure -> {
                    // A failure is only printed; the image stays as it is.
                    println(result.getException())
                }
                is Result.Success -> {
                    // The detail sits inside a "data" object, so it is cut out and turned back
                    // into JSON text for Gson to map onto WallpaperDetail.
                    val data = JSONObject(result.get()).getJSONObject("data").toString()
                    val detail = Gson().fromJson(data, WallpaperDetail::class.java)
                    // Views may be changed only on the main thread.
                    runOnUiThread {
                        username.text = detail.uploader.username
                        tags.text = detail.tags.joinToString(", ") { it.name }
                        // Inside this lambda `this` is still the activity, so the avatar load
                        // follows the activity's lifecycle.
                        Glide.with(this).load(detail.uploader.avatar.medium).into(avatar)
                    }
                }
            }
        }).start()
    }

    /**
     * Saves the full image to external storage and hands it, through GenericFileProvider, to the
     * app the user picks to set it as wallpaper.
     */
    fun setWallpaper() {
        Thread(Runnable {
            // response() returns the raw bytes, which are written to the file unchanged.
            val (request, response, result) = wallpaper.path.httpGet().response()
            when (result) {
                is Result.Failure -> println(result.getException())
                is Result.Success -> {
                    // The file is named after the last path segment, so "…/img/w17.png" becomes
                    // "w17.png", and saving the same wallpaper again overwrites it.
                    val file = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), wallpaper.path.substringAfterLast('/'))
                    file.writeBytes(result.get())
                    // The authority has to match the provider the app declares; the tests expect
                    // "com.elsano.wally.provider".
                    val uri = FileProvider.getUriForFile(this, "$packageName.provider", file)
                    // The read grant lets the chosen app open the content URI, which it could not
                    // otherwise read.
                    val attach = Intent(Intent.ACTION_ATTACH_DATA)
                        .setDataAndType(uri, "image/*")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    runOnUiThread {
                        startActivity(Intent.createChooser(attach, "Set as wallpaper"))
                    }
                }
            }
        }).start()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow arrives as android.R.id.home and acts as back.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
