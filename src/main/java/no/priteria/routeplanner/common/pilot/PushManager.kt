package no.priteria.routeplanner.common.pilot

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import no.priteria.routeplanner.common.CommonInfo

/** The pilot's push topics, kept on the device, each with a channel; Firebase Cloud Messaging is not part of this source. */
class PushManager private constructor(private val context: Context) {
    private val preferences = context.getSharedPreferences("push", Context.MODE_PRIVATE)

    val topics: Set<String>
        get() = preferences.getStringSet(TOPICS, emptySet())!!

    fun subscribe(topic: String) {
        preferences.edit().putStringSet(TOPICS, topics + topic).apply()
        syncChannels()
    }

    fun syncChannels() = topics.forEach {
        context.getSystemService(NotificationManager::class.java)!!
            .createNotificationChannel(NotificationChannel(it, it, NotificationManager.IMPORTANCE_DEFAULT))
    }

    fun connectFirebaseTask(context: Context) = CommonInfo.getInstance().applicationFeatures.pilotConfig?.let { subscribe(it.topic) }

    fun disconnectFirebaseTask(context: Context) = preferences.edit().remove(TOPICS).apply()

    companion object {
        private const val TOPICS = "topics"

        fun getInstance(context: Context) = PushManager(context.applicationContext)
    }
}
