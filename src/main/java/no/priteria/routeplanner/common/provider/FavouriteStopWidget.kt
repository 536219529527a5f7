package no.priteria.routeplanner.common.provider

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import no.priteria.routeplanner.common.CommonInfo
import no.priteria.routeplanner.common.R
import no.priteria.routeplanner.common.data.DataManager

class FavouriteStopWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val views = RemoteViews(context.packageName, R.layout.widget_favourite_stops)
        views.setTextViewText(R.id.widget_text, DataManager.getInstance().favourites.joinToString("\n")
            .ifEmpty { context.getString(R.string.favourites) })
        val app = Intent(context, CommonInfo.getInstance().applicationFeatures.mainActivity)
        views.setOnClickPendingIntent(R.id.widget_text, PendingIntent.getActivity(context, 0, app, PendingIntent.FLAG_IMMUTABLE))
        appWidgetManager.updateAppWidget(appWidgetIds, views)
    }
}
