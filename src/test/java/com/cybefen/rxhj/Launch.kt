package com.cybefen.rxhj

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: does the host's part under Robolectric. It starts the manifest's launcher activity,
 * allows what it asks for, follows each activity that it starts and prints the screens and the URL
 * that the web view loads.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        var intent: Intent? = main.setClassName(app, app.packageManager.queryIntentActivities(main, 0)[0].activityInfo.name)
        var activity: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            println("Screen: " + activity.javaClass.name)
            shadowOf(activity).lastRequestedPermission?.let {
                println("Allowed: " + it.requestedPermissions.joinToString())
                shadowOf(app).grantPermissions(*it.requestedPermissions)
                activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(it.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
                shadowOf(Looper.getMainLooper()).idle()
            }
            // The permission controller's screen is the host's: it is answered above.
            intent = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component?.packageName == app.packageName }
        }
        activity!!.findViewById<ViewGroup>(R.id.webView)?.let {
            println("URL: " + shadowOf(it.getChildAt(0) as WebView).lastLoadedUrl)
        }
    }
}
