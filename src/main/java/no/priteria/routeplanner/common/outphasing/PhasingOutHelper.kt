/*
 * When the application features mark the app as being phased out, sends the main activity to
 * PhasingOutActivity after an asynchronous API-access check. handle launches a coroutine in the
 * activity's lifecycle scope. canAccessApi turns the callback-based FetchingDefaultValuesTask into
 * a suspend call on the IO dispatcher.
 */
package no.priteria.routeplanner.common.outphasing

import androidx.lifecycle.lifecycleScope

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import no.priteria.routeplanner.common.AbstractMainActivity
import no.priteria.routeplanner.common.CommonInfo
import no.priteria.routeplanner.common.task.FetchingDefaultValuesTask

object PhasingOutHelper {

    fun handle(mainActivity: AbstractMainActivity, isRecreating: Boolean) {
        if (!CommonInfo.getInstance().applicationFeatures.isAppBeingPhasedOut) return
        mainActivity.lifecycleScope.launchWhenCreated {
            val canAccessApi = canAccessApi()
            // With API access and a fresh start, the notice opens with its later button; when
            // recreating, nothing happens. Without access, the notice opens without the button
            // whatever isRecreating is, and the main activity is finished.
            if (!isRecreating && canAccessApi) {
                mainActivity.startActivity(PhasingOutActivity.getIntent(mainActivity, true))
            } else if (!canAccessApi) {
                mainActivity.startActivity(PhasingOutActivity.getIntent(mainActivity, false))
                mainActivity.finish()
            }
        }
    }

    // Access is assumed when no default values could be fetched.
    private suspend fun canAccessApi(): Boolean {
        return withContext(Dispatchers.IO) {
            // The task's callback resumes the continuation, so it must fire exactly once; a second
            // resume throws.
            suspendCoroutine { continuation ->
                FetchingDefaultValuesTask { defaultValues ->
                    continuation.resume(defaultValues?.canAccessV1Api() ?: true)
                }.execute()
            }
        }
    }
}
