package com.cybefen.rxhj.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * In full screen the window doesn't resize for the soft keyboard: on each layout the content's
 * child takes the height of the visible frame, and its own height back when the keyboard hides.
 */
class AndroidBug5497Workround private constructor(activity: Activity) {

    private val child: View = activity.findViewById<FrameLayout>(android.R.id.content).getChildAt(0)
    private var usableHeightPrevious = 0

    init {
        child.viewTreeObserver.addOnGlobalLayoutListener { possiblyResizeChildOfContent() }
    }

    private fun possiblyResizeChildOfContent() {
        val rect = Rect()
        child.getWindowVisibleDisplayFrame(rect)
        val usableHeightNow = rect.bottom - rect.top
        if (usableHeightNow != usableHeightPrevious) {
            val fullHeight = child.rootView.height
            // The keyboard is taken to show when it hides more than a quarter of the screen.
            child.layoutParams.height = if (fullHeight - usableHeightNow > fullHeight / 4) usableHeightNow else ViewGroup.LayoutParams.MATCH_PARENT
            child.requestLayout()
            usableHeightPrevious = usableHeightNow
        }
    }

    companion object {
        fun assistActivity(activity: Activity) {
            AndroidBug5497Workround(activity)
        }
    }
}
