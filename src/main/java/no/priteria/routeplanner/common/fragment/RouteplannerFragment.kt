package no.priteria.routeplanner.common.fragment

import android.app.Activity
import android.app.SearchManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.ListFragment
import no.priteria.routeplanner.common.AbstractMainActivity
import no.priteria.routeplanner.common.R
import no.priteria.routeplanner.common.data.DataManager
import no.priteria.routeplanner.common.provider.StopSearchRecentSuggestionsProvider
import org.json.JSONArray

/**
 * Route planner: a from and a to stop, each chosen by a search or picked in a second main screen
 * (a click on its row), then the trips between them.
 */
class RouteplannerFragment : ListFragment() {
    private val stops = arrayOfNulls<String>(2)
    private var trips = listOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()
        show()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(0, R.string.search, 0, R.string.search)
    }

    override fun onOptionsItemSelected(item: MenuItem) = item.itemId == R.string.search && requireActivity().onSearchRequested()

    /** The activity calls this on every search: one started while this is the page shown is for it. */
    fun onSearchRequested() {
        if (isMenuVisible) (activity as AbstractMainActivity).setSearchOrigin(this)
    }

    /** A search sets the from stop while it is unset, else the to stop. */
    fun onNewIntent(intent: Intent) {
        setStop(stops[0] == null, StopSearchRecentSuggestionsProvider.searchQuery(requireContext(), intent) ?: return)
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        if (position < 2) {
            requireActivity().startActivityForResult(Intent(context, AbstractMainActivity.getMainClass())
                .putExtra(AbstractMainActivity.BUNDLE_USER_IS_USING_THE_ROUTEPLANNER, true)
                .putExtra(AbstractMainActivity.BUNDLE_USER_IS_PICKING_DEPARTURE_STOP, position == 0), 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            setStop(data.getBooleanExtra(AbstractMainActivity.BUNDLE_USER_IS_PICKING_DEPARTURE_STOP, true), data.getStringExtra(SearchManager.QUERY)!!)
        }
    }

    private fun setStop(departure: Boolean, stop: String) {
        stops[if (departure) 0 else 1] = stop
        trips = emptyList()
        show()
        val (from, to) = stops
        if (from == null || to == null) return
        DataManager.getInstance().getJson(this, "trips?from=${Uri.encode(from)}&to=${Uri.encode(to)}") { json ->
            val array = JSONArray(json ?: "[]")
            trips = (0 until array.length()).map { array.getString(it) }.ifEmpty { listOf(getString(R.string.no_answer)) }
            show()
        }
    }

    private fun show() {
        val rows = listOf(getString(R.string.from) + ": " + (stops[0] ?: ""), getString(R.string.to) + ": " + (stops[1] ?: "")) + trips
        listAdapter = ArrayAdapter(context ?: return, android.R.layout.simple_list_item_1, rows)
    }
}
