package no.priteria.routeplanner.common

import android.app.Application

/** Hands the app's singletons what no parameter gives them, such as the application. */
object DependencyInjection {
    lateinit var application: Application
        private set

    fun init(application: Application) {
        this.application = application
    }
}
