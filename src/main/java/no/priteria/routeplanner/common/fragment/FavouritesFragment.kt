package no.priteria.routeplanner.common.fragment

import android.widget.ArrayAdapter
import androidx.fragment.app.ListFragment
import no.priteria.routeplanner.common.data.DataManager

class FavouritesFragment : ListFragment() {

    override fun onResume() {
        super.onResume()
        showFavourites()
    }

    fun showFavourites() {
        listAdapter = ArrayAdapter(context ?: return, android.R.layout.simple_list_item_1, DataManager.getInstance().favourites)
    }
}
