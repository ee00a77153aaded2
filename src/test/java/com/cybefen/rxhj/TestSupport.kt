package com.cybefen.rxhj

import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import org.json.JSONArray
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

fun startWebActivity(): WebActivity = Robolectric.buildActivity(WebActivity::class.java).setup().get()

/** The platform web view that the X5 stand-in hands on to: what the page sees. */
val WebActivity.page: WebView get() = findViewById<ViewGroup>(R.id.webView).getChildAt(0) as WebView

val WebActivity.lastLoadedUrl: String get() = shadowOf(page).lastLoadedUrl

/** The page navigates to url, as a link or a bridge message would. */
fun WebActivity.navigate(url: String): Boolean = shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, url)

/** The page calls a bridge handler; returns the answer that it gets back, if any. */
fun WebActivity.callBridge(handler: String, data: String): String? {
    navigate("jsbridge://call/$handler?id=7&data=" + Uri.encode(data))
    val answer = lastLoadedUrl.removePrefix("javascript:JsBridge.onResponse(")
    return if (answer == lastLoadedUrl) null else JSONArray("[" + answer.dropLast(1) + "]").getString(1)
}

/** Runs the main looper until check holds, while other threads work. */
fun waitFor(check: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!check()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
