package no.priteria.routeplanner.common.service

import android.content.Context
import no.priteria.routeplanner.common.CommonInfo
import no.priteria.routeplanner.common.DependencyInjection

enum class PrivacyPolicyType { NOTIFICATIONS }

/** The user's consents, kept on the device; given when the app uses no privacy policy. */
class PrivacyPolicyHelper(private val context: Context) {

    fun isAccepted(type: PrivacyPolicyType) = !CommonInfo.getInstance().applicationFeatures.usePrivacyPolicy() ||
        context.getSharedPreferences("privacy_policy", Context.MODE_PRIVATE).getBoolean(type.name, false)

    companion object {
        fun getInstance() = PrivacyPolicyHelper(DependencyInjection.application)
    }
}
