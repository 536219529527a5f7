/*
 * Shows a full-screen web page about the app being phased out, loaded from a string resource into
 * a WebView with JavaScript enabled, plus a "later" button that only closes the screen. Callers
 * build the launch intent with getIntent, which stores a boolean extra. onCreate reads that extra
 * back through showLaterButton to decide whether to hide the button, so both sides must use the
 * same key.
 */
package no.priteria.routeplanner.common.outphasing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import no.priteria.routeplanner.common.R
import no.priteria.routeplanner.common.databinding.ActivityPhasingOutBinding

class PhasingOutActivity : AppCompatActivity() {
    /**
     * Lazy, so the binding is inflated on first use in onCreate, once the activity's
     * layoutInflater is available.
     */
    private val binding: ActivityPhasingOutBinding by lazy {
        ActivityPhasingOutBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)
        initView()
    }

    private fun initView() {
        binding.webView.apply {
            settings.javaScriptEnabled = true
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // URLs to an external browser.
            webViewClient = WebViewClient()
            loadUrl(getString(R.string.phasing_out_info_url))
        }
        binding.buttonLater.apply {
            setOnClickListener { finish() }
            // GONE also removes the button's space from the layout; the click listener is set
            // either way.
            if (!showLaterButton()) {
                visibility = View.GONE
            }
        }
    }

    // The "later" button is shown unless the intent explicitly disables it.
    private fun showLaterButton(): Boolean {
        return intent?.extras?.getBoolean(SHOW_LATER_BUTTON, true) ?: true
    }

    companion object {
        private const val SHOW_LATER_BUTTON: String = "SHOW_LATER_BUTTON"

        fun getIntent(
            context: Context,
            showLaterButton: Boolean
        ) = Intent(context, PhasingOutActivity::class.java).apply {
            // This is the key showLaterButton reads; passing false hides the button.
            putExtra(SHOW_LATER_BUTTON, showLaterButton)
        }
    }
}
