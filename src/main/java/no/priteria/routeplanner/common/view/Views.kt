package no.priteria.routeplanner.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager

class CustomViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    var swipeEnabled = true

    override fun onInterceptTouchEvent(event: MotionEvent) = swipeEnabled && super.onInterceptTouchEvent(event)

    override fun onTouchEvent(event: MotionEvent) = swipeEnabled && super.onTouchEvent(event)
}

/** Wraps the map and tells the activity when a touch on it ends. */
class TouchableWrapper(context: Context) : FrameLayout(context) {

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            (context as UpdateMapAfterUserInteraction).onUpdateMapAfterUserInteraction()
        }
        return super.dispatchTouchEvent(event)
    }

    interface UpdateMapAfterUserInteraction {
        fun onUpdateMapAfterUserInteraction()
    }
}
