package no.priteria.routeplanner.common.listener

interface DGOnBackPressedListener {
    /** @return true when the page has handled back itself */
    fun onBackPressed(): Boolean
}
