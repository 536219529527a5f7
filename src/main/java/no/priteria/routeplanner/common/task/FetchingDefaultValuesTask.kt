package no.priteria.routeplanner.common.task

import no.priteria.routeplanner.common.data.DataManager
import org.json.JSONObject
import kotlin.concurrent.thread

/** Fetches the server's default values off the main thread; the callback gets null when they can't be had. */
class FetchingDefaultValuesTask(private val callback: (DefaultValues?) -> Unit) {

    fun execute() = thread {
        callback(DataManager.getInstance().getJson("defaultvalues")?.let { DefaultValues(JSONObject(it)) })
    }

    class DefaultValues(private val json: JSONObject) {
        fun canAccessV1Api() = json.getBoolean("canAccessV1Api")
    }
}
