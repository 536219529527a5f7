package no.priteria.routeplanner.common.databinding

import android.view.LayoutInflater
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import no.priteria.routeplanner.common.R

/** Written by hand as view binding would make it from res/layout/activity_phasing_out.xml. */
class ActivityPhasingOutBinding private constructor(val root: LinearLayout) {
    val webView = root.findViewById<WebView>(R.id.web_view)!!
    val buttonLater = root.findViewById<Button>(R.id.button_later)!!

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityPhasingOutBinding(inflater.inflate(R.layout.activity_phasing_out, null) as LinearLayout)
    }
}
