/*
 * Runs the app's main screen: a toolbar, a navigation drawer and one container,
 * R.id.nav_host_fragment, whose fragment is swapped as drawer items are chosen. onCreate wires the
 * drawer toggle, loads the drawer header image with Glide, puts a HomeFragment in the container on
 * first creation only, restores the toolbar title that onSaveInstanceState stored under "title",
 * and asks for storage write permission. Each category item builds a WallpaperFragment carrying a
 * "cat" argument, sets the matching title and reports the choice through sendEvent, which relies
 * on firebaseAnalytics being set in onCreate first. Rate-us and share hand off to other apps
 * instead of changing the fragment.
 */
package com.elsano.wally.ui.activity

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.ImageView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import com.bumptech.glide.Glide
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.elsano.wally.AppConstants
import com.elsano.wally.R
import com.elsano.wally.ui.fragment.home.HomeFragment
import com.elsano.wally.ui.fragment.wallpaper.WallpaperFragment

/**
 * Acts as its own drawer listener; the registration happens in onCreate on the NavigationView.
 */
class HomeActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    private lateinit var appBarConfiguration: AppBarConfiguration
    /**
     * Assigned in onCreate, before any drawer item can be picked, so sendEvent always finds it
     * set.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        val navView = findViewById<NavigationView>(R.id.nav_view)
        // Ties the drawer to the toolbar's navigation icon, so tapping the icon opens or closes
        // the drawer; the two strings are the open and close descriptions for accessibility.
        val drawerToggle =
            ActionBarDrawerToggle(
                this@HomeActivity, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close
            )

        drawerLayout.addDrawerListener(drawerToggle)
        // Makes the toolbar icon match the drawer's current open or closed state right after the
        // listener is attached.
        drawerToggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        val fragmentManager = supportFragmentManager
        val homeFragment = HomeFragment()
        // A recreated activity keeps the fragment and title it had, such as a category.
        if (savedInstanceState == null) {
            val transaction = fragmentManager.beginTransaction()
            // Replace rather than add keeps exactly one fragment in the container.
            transaction.replace(R.id.nav_host_fragment, homeFragment)
            transaction.commit()
        }
        // After recreation this restores the title of whatever was shown, e.g. "Anime" after a
        // rotation; with no saved state or a null saved title, the fixed app name is used.
        supportActionBar?.title = savedInstanceState?.getCharSequence("title") ?: "Wally - The Wallpaper App"
        // Index 0 is the first header view inflated into the NavigationView, which holds the
        // header ImageView.
        val headerView = navView.getHeaderView(0)
        val sideImage = headerView.findViewById<ImageView>(R.id.headerImage)
        Glide.with(this).load(AppConstants.SIDE_IMAGE).into(sideImage)
        supportActionBar?.show()
        navView.setCheckedItem(R.id.nav_home)
        // The Boolean result is ignored here; the user's answer arrives later in
        // onRequestPermissionsResult.
        isStoragePermissionGranted()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the "title" key read back in onCreate, or the title resets to the
        // default on recreation.
        outState.putCharSequence("title", supportActionBar?.title)
    }

    /**
     * Back first closes an open drawer; only when the drawer is already closed does the default
     * back behaviour run.
     */
    override fun onBackPressed() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    /**
     * Returns true for every id, so the tapped item is shown as selected. Fragment-switching
     * branches fall through to the drawer-close code at the end. Rate-us and share return early,
     * so the drawer stays open behind the other app.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        var fragmentManager: FragmentManager
        var transaction: FragmentTransaction
        when (item.itemId) {
            // Every category branch follows the same steps: pass a lowercase "cat" value in the
            // fragment arguments, replace the container, set the title from a string resource,
            // then log a capitalised event name. A new category needs a menu id, a cat value, a
            // title string and an event name copied into the same pattern.
            R.id.nav_abstract -> {
                val bundle = Bundle()
                bundle.putString("cat", "abstract")
                val wallpaperFragment = WallpaperFragment()
                wallpaperFragment.arguments= bundle
                fragmentManager = supportFragmentManager
                transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.nav_host_fragment, wallpaperFragment)
                transaction.commit()
                supportActionBar?.title = getString(R.string.abstractWall)
                supportActionBar?.show()
                sendEvent("Abstract")

            }
            R.id.nav_anime -> {
                val bundle = Bundle()
                bundle.putString("cat", "anime")
                val wallpaperFragment = WallpaperFragment()
                wallpaperFragment.arguments= bundle
                fragmentManager = supportFragmentManager
                transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.nav_host_fragment, wallpaperFragment)
                transaction.commit()
                supportActionBar?.title = getString(R.string.anime)
                supportActionBar?.show()
                sendEvent("Anime")

            }
            R.id.nav_asian -> {
                val bundle = Bundle()
                bundle.putString("cat", "asian")
                val wallpaperFragment = WallpaperFragment()
                wallpaperFragment.arguments= bundle
                fragmentManager = supportFragmentManager
                transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.nav_host_fragment, wallpaperFragment)
                transaction.commit()
                supportActionBar?.title = getString(R.string.asian)
                supportActionBar?.show()
                sendEvent("Asian")
            }
            // finish() ends the activity; control still falls through to close the drawer below.
            R.id.nav_exit -> {
                finish()
            }
            R.id.nav_games -> {
                val bundle = Bundle()
                bundle.putString("cat", "games")
                val wallpaperFragment = WallpaperFragment()
                wallpaperFragment.arguments= bundle
                fragmentManager = supportFragmentManager
                transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.nav_host_fragment, wallpaperFragment)
                transaction.commit()
                supportActionBar?.title = getString(R.string.games)
                supportActionBar?.show()
                sendEvent("Games")

            }
            R.id.nav_girls -> {
                val bundle = Bundle()
                bundle.putString("cat", "girls")
                val wallpaperFragment = WallpaperFragment()
                wallpaperFragment.arguments= bundle
                fragmentManager = supportFragmentManager
                transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.nav_host_fragment, wallpaperFragment)
                transaction.commit()
                supportActionBar?.title = getString(R.string.girls)
                supportActionBar?.show()
                sendEvent("Girls")
            }
            R.id.nav_hollywood -> {
                val bundle = Bundle()
                bundle.putString("cat", "hollywood")
                val wallpaperFragment = WallpaperFragment()
                wallpaperFragment.arguments= bundle
                fragmentManager = supportFragmentManager
                transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.nav_host_fragment, wallpaperFragment)
                transaction.commit()
                supportActionBar?.title = getString(R.string.hollywood)
                supportActionBar?.show()
                sendEvent("Hollywood")
            }
            // Uses the inTransaction helper for the same replace. Unlike the category branches, no
            // analytics event is sent for Home.
            R.id.nav_home -> {
                val homeFragment = HomeFragment()
                supportFragmentManager.inTransaction {
                    replace(R.id.nav_host_fragment, homeFragment)
                }
                supportActionBar?.title = getString(R.string.title_activity_home)
                supportActionBar?.show()
            }
            R.id.nav_landscape -> {
                val bundle = Bundle()
                bundle.putString("cat", "landscape")
                val wallpaperFragment = WallpaperFragment()
                wallpaperFragment.arguments= bundle
                fragmentManager = supportFragmentManager
                transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.nav_host_fragment, wallpaperFragment)
                transaction.commit()
                supportActionBar?.title = getString(R.string.landscape)
                supportActionBar?.show()
                sendEvent("Landscape")

            }
            R.id.nav_minimal -> {
                val bundle = Bundle()
                bundle.putString("cat", "minimal")
                val wallpaperFragment = WallpaperFragment()
                wallpaperFragment.arguments= bundle
                fragmentManager = supportFragmentManager
                transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.nav_host_fragment, wallpaperFragment)
                transaction.commit()
                supportActionBar?.title = getString(R.string.minimal)
                supportActionBar?.show()
                sendEvent("Minimal")
            }
            R.id.nav_nature -> {
                val bundle = Bundle()
                bundle.putString("cat", "nature")
                val wallpaperFragment = WallpaperFragment()
                wallpaperFragment.arguments= bundle
                fragmentManager = supportFragmentManager
                transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.nav_host_fragment, wallpaperFragment)
                transaction.commit()
                supportActionBar?.title = getString(R.string.nature)
                supportActionBar?.show()
                sendEvent("Nature")
            }
            // Tries the store app's market: link first. If no installed app can open it,
            // startActivity throws ActivityNotFoundException and the web page for the same package
            // is opened instead.
            R.id.nav_rate_us -> {
                val uri = Uri.parse("market://details?id=$packageName")
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                        )
                    )
                }
                return true
            }
            // Sends a plain-text message with the app link to whatever app the system offers for
            // ACTION_SEND; no chooser is built here.
            R.id.nav_share -> {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out amazing wallpaper collection on Wally. Click on the link to download the app: https://play.google.com/store/apps/details?id=$packageName")
                shareIntent.type = "text/plain"
                startActivity(shareIntent)
                return true
            }
            else -> {}
        }
        // Shared final step for every branch that did not return early.
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Begins a transaction, applies the caller's block to it as receiver, then commits, so a
     * caller only supplies the operations, e.g. a single replace. Being inline, the lambda adds no
     * allocation at the call site.
     */
    inline fun FragmentManager.inTransaction(func: FragmentTransaction.() -> Unit) {
        val fragmentTransaction = beginTransaction()
        fragmentTransaction.func()
        fragmentTransaction.commit()
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is already granted or the device runs below API 23
     * (M). Otherwise it starts the request with code 1 and returns false at once, before the user
     * has answered.
     */
    fun isStoragePermissionGranted(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
                true
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),1)
                false
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            true
        }
    }

    /**
     * Only the first entry is inspected, and only a granted result is logged; a denial or an empty
     * result array produces no action, and the request code is not checked.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty()) {
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Log.v("Permission","Permission: "+permissions[0]+ "was "+grantResults[0])
            }
        }
    }

    /**
     * Logs one analytics event named "category" whose "name" parameter is the chosen category,
     * e.g. picking Nature sends name = "Nature".
     */
    fun sendEvent(name: String){
        val bundle = Bundle()
        bundle.putString("name", name)
        firebaseAnalytics.logEvent("category", bundle)
    }

    fun getTopWallPapers(){

    }
}
