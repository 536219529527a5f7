package no.priteria.routeplanner.common.activity

interface NearbyNavigation {
    fun showMap()

    fun showNearby()
}
