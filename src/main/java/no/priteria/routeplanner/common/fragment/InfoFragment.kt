package no.priteria.routeplanner.common.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import no.priteria.routeplanner.common.R

class InfoFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = WebView(requireContext())

    fun showInfoPage() {
        (view as? WebView)?.loadUrl(getString(R.string.info_url))
    }
}
