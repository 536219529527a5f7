package no.priteria.routeplanner.common.pilot.presentation.notifications

import android.net.Uri
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.ListFragment
import no.priteria.routeplanner.common.data.DataManager
import no.priteria.routeplanner.common.pilot.PushManager
import no.priteria.routeplanner.common.pilot.presentation.notification.NotificationActivity
import org.json.JSONArray

class NotificationsFragment : ListFragment() {
    private var notifications = JSONArray()

    override fun onResume() {
        super.onResume()
        val topics = PushManager.getInstance(requireContext()).topics.joinToString(",")
        DataManager.getInstance().getJson(this, "notifications?topics=" + Uri.encode(topics)) { json ->
            notifications = JSONArray(json ?: "[]")
            listAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1,
                (0 until notifications.length()).map { notifications.getJSONObject(it).getString("title") })
        }
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) =
        startActivity(NotificationActivity.getIntent(requireContext(), notifications.getJSONObject(position).getString("id"), false))
}
