// Stand-in for the Tencent X5 browser engine SDK (com.tencent.smtt.sdk), which can't load its core here:
// its core is always ready, reported on the main thread as the engine does once it has loaded, and its WebView hands on to the platform android.webkit.WebView.
package com.tencent.smtt.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

object QbSdk {
    interface PreInitCallback {
        fun onCoreInitFinished()
        fun onViewInitFinished(isX5Core: Boolean)
    }

    /**
     * The flag is ignored in this stub, whereas the X5 SDK uses it to decide whether its engine
     * core may be downloaded over a non-Wi-Fi connection.
     */
    fun setDownloadWithoutWifi(allowed: Boolean) {}

    fun initX5Environment(context: Context, callback: PreInitCallback?) {
        Handler(Looper.getMainLooper()).post {
            callback?.onCoreInitFinished()
            callback?.onViewInitFinished(true)
        }
    }
}

open class WebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val platform = android.webkit.WebView(context)
    val settings = WebSettings(platform.settings)

    var webChromeClient: WebChromeClient? = null
        set(client) {
            field = client
            platform.webChromeClient = object : android.webkit.WebChromeClient() {
                override fun onProgressChanged(view: android.webkit.WebView, newProgress: Int) {
                    client?.onProgressChanged(this@WebView, newProgress)
                }
            }
        }

    init {
        addView(platform, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    open fun loadUrl(url: String) = platform.loadUrl(url)

    open fun loadUrl(url: String, headers: Map<String, String?>) = platform.loadUrl(url, headers.mapValues { it.value.orEmpty() })

    fun addJavascriptInterface(obj: Any, name: String) = platform.addJavascriptInterface(obj, name)

    fun setWebViewClient(client: WebViewClient) {
        // Only URL overrides and the older error callback reach the client here, whereas the X5
        // WebView also passes on page start, page finish and other client events.
        platform.webViewClient = object : android.webkit.WebViewClient() {
            @Deprecated("the X5 client takes the URL form")
            override fun shouldOverrideUrlLoading(view: android.webkit.WebView, url: String) =
                client.shouldOverrideUrlLoading(this@WebView, url)

            @Deprecated("the X5 client takes the code form")
            override fun onReceivedError(view: android.webkit.WebView, errorCode: Int, description: String, failingUrl: String) =
                client.onReceivedError(this@WebView, errorCode, description, failingUrl)
        }
    }
}

class WebSettings(private val platform: android.webkit.WebSettings) {
    var javaScriptEnabled by platform::javaScriptEnabled
    var domStorageEnabled by platform::domStorageEnabled
    var allowFileAccess by platform::allowFileAccess
    var javaScriptCanOpenWindowsAutomatically by platform::javaScriptCanOpenWindowsAutomatically

    // The platform dropped the application cache: these three have nothing to hand on to.
    fun setAppCacheMaxSize(size: Long) {}
    fun setAppCachePath(path: String) {}
    fun setAppCacheEnabled(enabled: Boolean) {}
}

open class WebViewClient {
    open fun shouldOverrideUrlLoading(view: WebView, url: String) = false
    open fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {}
}

open class WebChromeClient {
    open fun onProgressChanged(view: WebView, newProgress: Int) {}
}
