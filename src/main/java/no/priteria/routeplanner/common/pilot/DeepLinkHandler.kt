package no.priteria.routeplanner.common.pilot

import android.app.Activity
import android.content.Intent

/**
 * Deep links to a pilot topic: a link that names it in its "topic" parameter.
 */
object DeepLinkHandler {

    fun readTopicName(intent: Intent, remove: Boolean): String? =
        intent.data?.getQueryParameter("topic")?.also { if (remove) intent.data = null }

    fun handleDeepLinkTopic(activity: Activity, topic: String) = PushManager.getInstance(activity).subscribe(topic)
}
