/*
 * Shows a cloud of preset search terms and a free-text search box. Picking a chip or pressing the
 * search button opens SearchActivity with the chosen text under the "search" extra. The layout is
 * inflated in onCreateView, and all listeners are attached in onActivityCreated, once the view
 * exists.
 */
package com.elsano.wally.ui.fragment.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.adroitandroid.chipcloud.ChipCloud
import com.adroitandroid.chipcloud.ChipListener
import com.elsano.wally.R
import com.elsano.wally.ui.activity.SearchActivity

class HomeFragment : Fragment() {

    private lateinit var viewModel: HomeViewModel



    /**
     * Chips are added in this array's order, and chipSelected looks a term up by chip index, so
     * reordering entries changes what each chip sends; for example, the chip at index 7 sends
     * "Nature".
     */
    val keywords = arrayOf(
        "Girls",
        "Babes",
        "Love",
        "Shiva",
        "Sunny Leone",
        "Bollywood",
        "Hollywood",
        "Nature",
        "Babes",
        "Beaches",
        "Cute",
        "Planes",
        "Landscapes",
        "New York",
        "Indian",
        "Flowers",
        "Asian",
        "Mobile",
        "Joker",
        "Marvel",
        "Batman",
        "Cars",
        "Artificial Intelligence",
        "Christmas",
        "Switzerland",
        "Movies",
        "Spider Man"
    )

    companion object {
        fun newInstance() = HomeFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.home_fragment, container, false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)

        // requireView() throws IllegalStateException when there is no view, so these lookups
        // depend on running after onCreateView has returned the inflated layout.
        requireView().findViewById<ChipCloud>(R.id.chip_cloud).addChips(keywords)
        requireView().findViewById<ChipCloud>(R.id.chip_cloud).setChipListener(object : ChipListener {
            // Deselecting a chip does nothing, so only a selection starts a search.
            override fun chipDeselected(index: Int) {
                //nothing
            }

            override fun chipSelected(index: Int) {
                startActivity(Intent(context, SearchActivity::class.java).putExtra("search", keywords[index]))
            }

        })

        requireView().findViewById<Button>(R.id.search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The text box is read when the button is clicked, so the current text is what
                // gets sent, and an empty box sends an empty string.
                startActivity(Intent(context, SearchActivity::class.java).putExtra("search", requireView().findViewById<EditText>(R.id.search_text).text.toString()))
            }

        })

    }

}
