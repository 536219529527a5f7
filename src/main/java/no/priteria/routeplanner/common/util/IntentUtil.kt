package no.priteria.routeplanner.common.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import no.priteria.routeplanner.common.R

object IntentUtil {

    @JvmStatic
    fun getAnalyticsInfoIntent(context: Context) = Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.analytics_info_url)))
}
