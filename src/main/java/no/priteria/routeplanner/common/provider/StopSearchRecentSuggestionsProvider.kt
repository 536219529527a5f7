package no.priteria.routeplanner.common.provider

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.content.SearchRecentSuggestionsProvider
import android.provider.SearchRecentSuggestions
import no.priteria.routeplanner.common.AbstractMainActivity
import no.priteria.routeplanner.common.R

abstract class StopSearchRecentSuggestionsProvider : SearchRecentSuggestionsProvider() {
    init {
        setupSuggestions(getAuthority(), DATABASE_MODE_QUERIES)
    }

    protected abstract fun getAuthority(): String

    companion object {
        /** The stop searched for in a search or suggestion intent, saved as a recent query; null for other intents. */
        fun searchQuery(context: Context, intent: Intent): String? = intent.getStringExtra(SearchManager.QUERY)?.takeIf {
            intent.action == Intent.ACTION_SEARCH || intent.action == AbstractMainActivity.INTENT_ACTION_SEARCH_SUGGESTION_SELECTED
        }?.also {
            SearchRecentSuggestions(context, context.getString(R.string.search_suggest_authority), DATABASE_MODE_QUERIES)
                .saveRecentQuery(it, null)
        }
    }
}
