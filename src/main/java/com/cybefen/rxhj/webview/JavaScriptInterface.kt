/*
 * Exposes a getPayInfo method that page JavaScript can call through @JavascriptInterface.
 */
package com.cybefen.rxhj.webview

import android.webkit.JavascriptInterface

class JavaScriptInterface {
    @JavascriptInterface
    fun getPayInfo() {

    }
}
