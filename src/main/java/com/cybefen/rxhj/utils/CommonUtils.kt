/*
 * Small view helpers: a short toast from any Context, and hiding the system bars of a window.
 */
package com.cybefen.rxhj.utils

import android.content.Context
import android.os.Build
import android.view.View
import android.view.Window
import android.widget.Toast

fun Context.showToast(toast: String) {
    Toast.makeText(this, toast, Toast.LENGTH_SHORT).show()
}


fun hideSystemNavigationBar(window: Window?) {
    if (window == null) {
        return
    }
    // Versions 12 to 18 lack the immersive flags; only the navigation bar is hidden there.
    if (Build.VERSION.SDK_INT in Build.VERSION_CODES.HONEYCOMB_MR1..Build.VERSION_CODES.JELLY_BEAN_MR2) {
        // Assigning replaces any flags already set on the decor view.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        // Sticky immersive lets a swipe show the bars briefly before they hide again.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}
