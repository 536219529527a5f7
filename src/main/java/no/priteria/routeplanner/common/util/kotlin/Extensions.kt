/*
 * Small helpers for Android UI code: dp conversion, date checks, toasts, keyboard control, HTML
 * text and observing LiveData or Flow. The observe overloads tie delivery to a lifecycle owner, so
 * callbacks stop when that owner is gone. The Fragment versions use viewLifecycleOwner, so they
 * must be called only while the fragment's view exists. When a click handler is given, setHtmlText
 * replaces each parsed link span with one that reports its URL.
 */
package no.priteria.routeplanner.common.util.kotlin

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.format.DateUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import no.priteria.routeplanner.common.R
import java.util.Date
import kotlin.math.roundToInt

/**
 * Uses the system display density rather than a context's; for example, 10 dp at density 2.75 is
 * 27.5, which roundToInt rounds up to 28 px.
 */
fun Int.dpToPx() = (this * Resources.getSystem().displayMetrics.density).roundToInt()

fun Float.dpToPx() = this * Resources.getSystem().displayMetrics.density

fun Date.isToday() = DateUtils.isToday(this.time)

fun Date.isBefore(other: Date) = this < other

fun AppCompatActivity.toast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

fun <T> AppCompatActivity.observe(liveData: LiveData<T>, observer: (T) -> Unit) {
    liveData.observe(this) { value -> observer(value) }
}

fun Fragment.toast(text: String) {
    Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()
}

fun <T> Fragment.observe(liveData: LiveData<T>, onChanged: (T) -> Unit = {}) {
    liveData.observe(viewLifecycleOwner) { onChanged(it) }
}

/**
 * Returns the Job so the caller can cancel it; flowWithLifecycle stops collecting below STARTED
 * and restarts collection when the view is STARTED again.
 */
fun <T> Fragment.observe(flow: Flow<T>, observer: suspend (T) -> Unit): Job {
    return viewLifecycleOwner.lifecycleScope.launch {
        flow
            .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
            .collect { observer(it) }
    }
}

fun TextView.setHtmlText(html: String, onClick: ((String) -> Unit)? = null) {
    val htmlAsSpanned = SpannableString.valueOf(when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ->
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        else                                           ->
            Html.fromHtml(html)
    })

    if (onClick != null) {
        // Each URLSpan's range is read before the span is removed, then a ClickableSpan passing
        // that span's url and a link-colored span are set on the same range.
        val urls = htmlAsSpanned.getSpans(0, htmlAsSpanned.length, URLSpan::class.java)

        for (span in urls) {
            val start = htmlAsSpanned.getSpanStart(span)
            val end = htmlAsSpanned.getSpanEnd(span)
            htmlAsSpanned.removeSpan(span)
            htmlAsSpanned.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        onClick.invoke(span.url)
                    }
                },
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            htmlAsSpanned.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.linktext)),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    this.text = htmlAsSpanned
    // Without this movement method, taps on ClickableSpan or URLSpan ranges are not delivered.
    movementMethod = LinkMovementMethod.getInstance()
}

fun View.showKeyboard() {
    context.inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Returns null without calling the input manager when the view has no window token, as when it is
 * not attached.
 */
fun View.hideKeyboard() = windowToken?.let {
    context.inputMethodManager.hideSoftInputFromWindow(it, 0)
}

private val Context.inputMethodManager get() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

/**
 * Uses the runtime class, so a subclass reports its own name, not the declaring class's.
 */
fun Any.getTAG(): String = javaClass.simpleName
