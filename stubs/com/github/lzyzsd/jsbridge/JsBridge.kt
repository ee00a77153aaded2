// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), which isn't served: a page-to-app bridge on the X5 WebView.
// The page calls a handler by loading jsbridge://call/<handler>?id=<callback id>&data=<encoded data>, and the
// answer comes back as javascript:JsBridge.onResponse(id, data). The app calls the page by
// javascript:JsBridge.onMessage(handler, data, id), and the page answers by loading jsbridge://response/?id=<id>&data=<data>.
package com.github.lzyzsd.jsbridge

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import org.json.JSONObject

fun interface CallBackFunction {
    fun onCallBack(data: String)
}

fun interface BridgeHandler {
    fun handler(data: String, function: CallBackFunction)
}

class BridgeWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    private val handlers = HashMap<String, BridgeHandler>()
    private val callbacks = HashMap<String, CallBackFunction>()
    private var nextId = 0

    fun registerHandler(name: String, handler: BridgeHandler) {
        handlers[name] = handler
    }

    fun callHandler(name: String, data: String, callback: CallBackFunction) {
        val id = "native_${nextId++}"
        callbacks[id] = callback
        loadUrl("javascript:JsBridge.onMessage(${JSONObject.quote(name)}, ${JSONObject.quote(data)}, \"$id\")")
    }

    internal fun handleMessage(url: String): Boolean {
        val uri = Uri.parse(url)
        if (uri.scheme != "jsbridge") return false
        val id = uri.getQueryParameter("id").orEmpty()
        val data = uri.getQueryParameter("data").orEmpty()
        if (uri.host == "response") {
            callbacks.remove(id)?.onCallBack(data)
        } else {
            handlers[uri.lastPathSegment]?.handler(data) { answer ->
                loadUrl("javascript:JsBridge.onResponse(${JSONObject.quote(id)}, ${JSONObject.quote(answer)})")
            }
        }
        return true
    }
}

open class BridgeWebViewClient(private val webView: BridgeWebView) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String) = webView.handleMessage(url)
}
