package no.priteria.routeplanner.common.data

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import no.priteria.routeplanner.common.R
import java.io.IOException
import java.net.URL

/** The favourite stops and the custom map location, kept on the device, and the server's JSON. */
class DataManager private constructor(private val context: Context) {
    private val preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE)

    val favourites: List<String>
        get() = preferences.getStringSet(FAVOURITES, emptySet())!!.sorted()

    fun addFavourite(stop: String) = preferences.edit().putStringSet(FAVOURITES, favourites.toSet() + stop).apply()

    /** Latitude and longitude of the centre that the user left the map at; null until then. */
    var customMapLocation: List<Double>?
        get() = preferences.getString(CUSTOM_MAP_LOCATION, null)?.split(",")?.map { it.toDouble() }
        set(location) = preferences.edit().putString(CUSTOM_MAP_LOCATION, location?.joinToString(",")).apply()

    /** Blocks: the server's JSON at this path, or null when it can't be had. */
    fun getJson(path: String) = try {
        URL(context.getString(R.string.server_url) + path).readText()
    } catch (e: IOException) {
        null
    }

    /** Fetches the JSON off the main thread and, while the owner lives, shows it (null without a path). */
    fun getJson(owner: LifecycleOwner, path: String?, show: (String?) -> Unit) = owner.lifecycleScope.launch {
        show(path?.let { withContext(Dispatchers.IO) { getJson(it) } })
    }

    companion object {
        private const val FAVOURITES = "favourites"
        private const val CUSTOM_MAP_LOCATION = "custom_map_location"
        private var instance: DataManager? = null

        /** Both the application and the activity call this: one instance is kept. */
        @JvmStatic
        fun init(context: Context) {
            if (instance?.context != context.applicationContext) instance = DataManager(context.applicationContext)
        }

        @JvmStatic
        fun getInstance() = instance!!
    }
}
