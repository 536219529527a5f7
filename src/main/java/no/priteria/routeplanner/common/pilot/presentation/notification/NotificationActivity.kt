package no.priteria.routeplanner.common.pilot.presentation.notification

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import no.priteria.routeplanner.common.R
import no.priteria.routeplanner.common.data.DataManager
import org.json.JSONObject

class NotificationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this)
        setContentView(text)
        DataManager.getInstance().getJson(this, "notifications/" + Uri.encode(intent.getStringExtra(ID))) { json ->
            text.text = json?.let { JSONObject(it).run { getString("title") + "\n\n" + getString("text") } } ?: getString(R.string.no_answer)
        }
    }

    companion object {
        private const val ID = "id"
        private const val FROM_PUSH = "from_push"

        /** @param fromPush whether a click on a push notification opens it */
        fun getIntent(context: Context, id: String, fromPush: Boolean) =
            Intent(context, NotificationActivity::class.java).putExtra(ID, id).putExtra(FROM_PUSH, fromPush)
    }
}
