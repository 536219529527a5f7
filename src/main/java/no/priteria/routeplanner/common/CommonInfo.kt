package no.priteria.routeplanner.common

import android.content.Context

class CommonInfo private constructor(val applicationFeatures: ApplicationFeatures) {

    companion object {
        private var instance: CommonInfo? = null

        @JvmStatic
        fun init(context: Context) {
            instance = CommonInfo(context.applicationContext as ApplicationFeatures)
        }

        @JvmStatic
        fun getInstance() = instance!!
    }
}
