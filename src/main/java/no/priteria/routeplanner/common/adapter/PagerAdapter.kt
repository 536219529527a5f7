package no.priteria.routeplanner.common.adapter

import android.os.Bundle
import android.os.Parcelable
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import no.priteria.routeplanner.common.R
import no.priteria.routeplanner.common.fragment.*
import no.priteria.routeplanner.common.pilot.presentation.notifications.NotificationsFragment

/**
 * The main screen's pages, one for each tab title; the first is the departure list or its map.
 */
class PagerAdapter(fm: FragmentManager, private val titles: List<String>, private val titleRes: List<Int>) :
    FragmentPagerAdapter(fm) {
    private val fragments = arrayOfNulls<Fragment>(titles.size)
    private var showMap = false

    override fun getCount() = titles.size

    override fun getPageTitle(position: Int) = titles[position]

    override fun getItem(position: Int) = when (titleRes[position]) {
        R.string.departure_times -> if (showMap) MapFragment() else NearbyFragment()
        R.string.notifications -> NotificationsFragment()
        R.string.favourites -> FavouritesFragment()
        R.string.info -> InfoFragment()
        else -> RouteplannerFragment()
    }

    // The map is another item than the list, so the pager keeps each under its own tag.
    override fun getItemId(position: Int) = if (position == 0 && showMap) -1L else position.toLong()

    override fun getItemPosition(item: Any) =
        if (item === fragments[0] && (item is MapFragment) != showMap) POSITION_NONE else POSITION_UNCHANGED

    override fun instantiateItem(container: ViewGroup, position: Int) =
        super.instantiateItem(container, position).also { fragments[position] = it as Fragment }

    // The map stays shown when the activity is recreated.
    override fun saveState() = Bundle().apply { putBoolean("showMap", showMap) }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        showMap = (state as Bundle).getBoolean("showMap")
    }

    fun getFragment(position: Int) = fragments[position]

    fun getFirstFragment() = fragments[0]

    fun changeFirstTab(showMap: Boolean) {
        this.showMap = showMap
    }

    fun getRouteplannerFragment() = getFragment(getItemPositionByTitleRes(R.string.routeplanner)) as RouteplannerFragment

    fun getItemPositionByTitleRes(res: Int) = titleRes.indexOf(res)
}
