package no.priteria.routeplanner.common

import androidx.appcompat.app.AppCompatActivity

abstract class AbstractMainActivityKotlin : AppCompatActivity() {

    fun setupToolbar(title: String) {
        setSupportActionBar(findViewById(R.id.toolbar))
        setPageTitle(title)
    }

    fun setPageTitle(title: String) {
        supportActionBar?.title = title
    }
}
