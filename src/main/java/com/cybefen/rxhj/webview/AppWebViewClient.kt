/*
 * Intercepts WebView navigation to open WeChat or Alipay payments in their external apps, and
 * shows a retry layout when a page fails to load. Payment URLs are reported as handled, and all
 * other URLs go to the jsbridge client. After a payment app is launched, closePayJsDialog calls
 * the page's finishConnect JavaScript handler.
 */
package com.cybefen.rxhj.webview

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.cybefen.rxhj.R
import com.cybefen.rxhj.utils.showToast
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpHeaders
import com.tencent.smtt.sdk.WebView
import java.util.regex.Pattern

class AppWebViewClient : BridgeWebViewClient {
    private var context: Context
    private var reg: String?
    private var headers: HashMap<String, String>?
    private var webView: BridgeWebView

    /**
     * The headers are added to the tenpay request; a null map adds none.
     */
    constructor (context: Context, headers: HashMap<String, String>?, reg: String?, webView: BridgeWebView) : super(webView) {
        this.context = context
        this.reg = reg
        this.headers = headers
        this.webView = webView
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (url.startsWith("https://wx.tenpay.com") || url.startsWith("http://wx.tenpay.com")) {
            OkGo.get<String>(url).headers("Referer", "https://pt.game-platform.example/mobile.php/?s=Game/open_game/game_id/").headers(hashHeadersToHttpHeaders(headers)).execute(object : StringCallback() {
                override fun onSuccess(response: com.lzy.okgo.model.Response<String>?) {
                    response?.body()?.let {
                        val pattern = Pattern.compile("weixin://[\\w\\/\\?\\%\\&\\=]+")
                        val matcher = pattern.matcher(it)
                        // With no match nothing is opened, and the WebView still does not
                        // navigate, because true is returned.
                        if (matcher.find()) {
                            startWxByUrl(matcher.group())
                            closePayJsDialog()
                        }
                    }
                }
            })
        } else if (url.startsWith("weixin://wap/pay?")) {
            startWxByUrl(url)
            closePayJsDialog()
        } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                closePayJsDialog()
            } catch (e: Exception) {
                context.showToast("未安装支付宝，请安装后尝试")
            }
        } else {
            return super.shouldOverrideUrlLoading(view, url)
        }
        // Returning true tells the WebView not to load the URL itself.
        return true
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        // The failed content is replaced with a blank page before the error layout is shown.
        view.loadUrl("about:blank")
        // The WebView's parent must hold errorLayout with a retry view inside it, or these lookups
        // fail.
        val errorLayout = (view.parent as View).findViewById<View>(R.id.errorLayout)
        val retry = errorLayout.findViewById<View>(R.id.retry)

        errorLayout.visibility = View.VISIBLE
        retry.setOnClickListener {
            view.loadUrl(failingUrl)
            errorLayout.visibility = View.GONE
        }
    }

    private fun startWxByUrl(wxUrl: String) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(wxUrl)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context.showToast("未安装微信，请安装后尝试")
        }
    }

    private fun hashHeadersToHttpHeaders(hashMap: HashMap<String, String>?): HttpHeaders {
        val headers = HttpHeaders()
        hashMap?.forEach { (key, value) -> headers.put(key, value) }
        return headers
    }

    private fun closePayJsDialog() {
        // The reply from the page is ignored.
        webView.callHandler("finishConnect", "") { }
    }
}
