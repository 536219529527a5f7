/*
 * Initializes the default FirebaseApp from three string resources when none is registered yet. If
 * the pilot feature is enabled, PushManager then syncs its channels and connects to Firebase on a
 * background coroutine. disconnectFirebase only runs the matching PushManager task on IO. The
 * pilot step runs even when initialization was skipped for missing values.
 */
package no.priteria.routeplanner.common.util

import android.content.Context
import android.util.Log

import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import no.priteria.routeplanner.common.CommonInfo
import no.priteria.routeplanner.common.R
import no.priteria.routeplanner.common.pilot.PushManager
import no.priteria.routeplanner.common.util.kotlin.getTAG

object FirebaseHelper {

    private fun isFirebaseConnected(context: Context): Boolean {
        // Any registered FirebaseApp counts as connected, so repeated calls to connectFirebase do
        // not initialize twice.
        return FirebaseApp.getApps(context).isNotEmpty()
    }

    @Suppress("EXPERIMENTAL_API_USAGE")
    fun connectFirebase(context: Context){
        if (!isFirebaseConnected(context)) {
            val googleAppId = context.getString(R.string.google_app_id)
            val googleApiKey = context.getString(R.string.google_api_key)
            val googleProjectId = context.getString(R.string.google_project_id)
            // All three values are required. For example, if only the API key resource is empty,
            // nothing is initialized and only a debug line is logged.
            if (googleAppId.isNotEmpty() && googleApiKey.isNotEmpty() && googleProjectId.isNotEmpty()) {
                Log.d(getTAG(),"-----> Firebase initialization start")
                val firebaseOptions = FirebaseOptions.Builder()
                    .setApplicationId(googleAppId)
                    .setApiKey(googleApiKey)
                    .setProjectId(googleProjectId)
                    .build()
                FirebaseApp.initializeApp(context, firebaseOptions)

            } else Log.d(getTAG(),"-----> Firebase not initialized, app_id or api_key is missing")
        }
        // Checked whether Firebase was just initialized, was already present, or was skipped.
        if (CommonInfo.getInstance().applicationFeatures.enablePilot()) {
            val pushManager = PushManager.getInstance(context)
            // syncChannels runs on the calling thread before the background connect task starts.
            pushManager.syncChannels()
            // GlobalScope ties this task to no lifecycle, so it keeps running after the caller is
            // gone, and connectFirebase returns without waiting for it.
            GlobalScope.launch(Dispatchers.IO) {
                pushManager.connectFirebaseTask(context)
            }
        }
    }

    @Suppress("EXPERIMENTAL_API_USAGE")
    fun disconnectFirebase(context: Context) {
        // Returns at once; the disconnect task runs on IO with no lifecycle tied to it.
        GlobalScope.launch(Dispatchers.IO) {
            PushManager.getInstance(context).disconnectFirebaseTask(context)
        }
    }

}
