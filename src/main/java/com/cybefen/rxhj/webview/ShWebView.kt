/*
 * Sets up a BridgeWebView to host a game page and links that page to the app through a JavaScript
 * bridge. The init block enables JavaScript, DOM storage and the app cache. It then registers
 * named bridge handlers that the page calls to get device info and saved accounts, show and
 * screenshot guest credentials, save accounts and sign parameter maps. Finally it installs the web
 * and chrome clients and loads the url, so every handler is in place before the first page runs.
 * Some handlers only store their payload in lateinit fields. The nested Builder gathers the
 * arguments, and build needs webView and url to have been set first.
 */
package com.cybefen.rxhj.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.text.TextUtils

import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.cybefen.rxhj.bean.LoginResult
import com.cybefen.rxhj.bean.RegisterResult
import com.cybefen.rxhj.utils.DeviceUtils
import com.cybefen.rxhj.utils.ScreenShot
import com.cybefen.rxhj.utils.getAccountList
import com.cybefen.rxhj.utils.saveAccount
import com.sh.loadingdialog.LoadingDialog
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

import java.util.TreeMap

import org.json.JSONObject

/**
 * All work happens during construction, so a new instance is already configured and loading and
 * needs no further calls.
 */
@SuppressLint("JavascriptInterface")
class ShWebView(private val webView: BridgeWebView,
                private val url: String,
                private val headers: HashMap<String, String?>?,
                private val jsInterface: Any?,
                private val jsName: String?,
                private val reg: String? = null,
                private var loadingDialog: LoadingDialog? = null
) {


    private val APP_CACHE_DIRNAME = "cache_web_app"

    /**
     * These lateinit fields are set only by their matching handlers, and reading one before that
     * handler has run throws UninitializedPropertyAccessException.
     */
    private lateinit var registerResult: RegisterResult
    private lateinit var loginResult: LoginResult
    private lateinit var orderId: String


    init {
        val context = webView.context
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true

        //自定义js对象
        if (jsInterface != null && jsName != null) {
            // The interface is added only when the object and its name are both given, and
            // Builder.addJavaScriptInterface always sets the two together.
            webView.addJavascriptInterface(jsInterface, jsName)
        }

        //设置本地存储
        webSettings.domStorageEnabled = true
        //设置缓存大小
        webSettings.setAppCacheMaxSize((1024 * 1024 * 8).toLong())
        //定位缓存路径
        val appCacheDir = context.applicationContext.cacheDir.absolutePath
        webSettings.setAppCachePath(appCacheDir)
        webSettings.allowFileAccess = true
        webSettings.setAppCacheEnabled(true)

        //允许JS自动打开窗口
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        //页面初始化，返回设备信息Header和账号列表
        webView.registerHandler("InitializeInfo", BridgeHandler { data, function ->
            val headerStr = DeviceUtils.getDeviceInfoJson(context)
            // The device info JSON goes through DeviceUtils.toUnicode twice and is sent as a
            // string property, not as a nested object.
            val header = DeviceUtils.toUnicode(DeviceUtils.toUnicode(headerStr, "UTF-8"), "UTF-8")
            val jsonObject = JsonObject()
            jsonObject.addProperty("Header", header)
            //已保存的accountList账号表
            val accountList = context.getAccountList()
            // If no accounts are saved, the text "[]" is sent, so the page always gets array text.
            jsonObject.addProperty("accountList", if (accountList == null) "[]" else Gson().toJson(accountList))
            // The reply looks like {"Header":"...","accountList":"[...]"} and goes back through
            // the page's callback.
            function.onCallBack(jsonObject.toString())
        })


        //显示游客账号密码，并截图保存至相册
        webView.registerHandler("takeSnapShot", BridgeHandler { data, _ ->
            registerResult = Gson().fromJson(data, RegisterResult::class.java)
            val str = "亲爱的玩家，您的游客账号为：" + registerResult.username + "，密码为" + registerResult.password +
                    "\n\n请妥善保存账号，账号密码截图已为您保存至相册。\n\n游客模式下无法保障数据安全，删除游戏、更换设备都可能导致游戏数据被清除，强烈建议您在个人中心绑定手机。"
            val dialog = AlertDialog.Builder(context)
                    .setTitle("温馨提示")
                    .setMessage(str)
                    .setNegativeButton("确定") { dialog, _ -> dialog.dismiss() }
                    .show()

            // Handler() binds to the calling thread's Looper, and the 500 ms delay lets the dialog
            // be drawn before it is captured.
            Handler().postDelayed({
                try {
                    val screenShot = ScreenShot.captureScreen(dialog)
                    ScreenShot.saveImageToGallery(context as Activity, screenShot)
                } catch (e: Exception) {
                    // A failed capture or save is only logged, and the dialog stays on screen.
                    e.printStackTrace()
                }
            }, 500)
        })

        //注册游戏后，保存游戏中的账号密码
        webView.registerHandler("setAccount", BridgeHandler { data, function ->
            val registerResult = Gson().fromJson(data, RegisterResult::class.java)
            // Gson returns null for empty input, so nothing is saved in that case.
            if (registerResult != null) {
                context.saveAccount(registerResult)
            }
        })


        // The login payload is stored and the page gets no reply.
        webView.registerHandler("loginSuccessful", BridgeHandler { data, function ->
            loginResult = Gson().fromJson(data, LoginResult::class.java)
        })

        // Every non-empty scalar except extend_data goes into a key-sorted TreeMap for signing and
        // is rewritten as a string in the JSON. For example, {"b":2,"a":"x","c":""} signs {a=x,
        // b=2} and replies {"b":"2","a":"x","c":"","sign":...}. Nested objects, arrays and
        // JSONObject.NULL are neither signed nor changed.
        webView.registerHandler("makeSafe", BridgeHandler { data, function ->
            val treeMap = TreeMap<String, String>()
            val json = JSONObject(data)
            val iterator = json.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val any = json.get(key)
                if (key == "extend_data")
                    continue
                if (any is Float || any is Double || any is Short || any is Int || any is Long || any is String || any is CharSequence || any is Boolean) {
                    if (!TextUtils.isEmpty(any.toString())) {
                        treeMap[key] = any.toString()
                        json.putOpt(key, any.toString())
                    }
                }
            }
            val sign = DeviceUtils.encryptPaySign(context, treeMap)
            json.put("sign", sign)
            function.onCallBack(json.toString())

        })

        // The raw payload string is kept as the order id, and no reply is sent.
        webView.registerHandler("takeTransaction", BridgeHandler { data, function ->
            orderId = data
        })

        // This does the same steps as makeSafe, so both handlers give the same reply for the same
        // input.
        webView.registerHandler("makeSafeAgain", BridgeHandler { data, function ->
            val treeMap = TreeMap<String, String>()
            val json = JSONObject(data)
            val iterator = json.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val any = json.get(key)
                if (key == "extend_data")
                    continue
                // 非空参数才生成sign
                if (any is Float || any is Double || any is Short || any is Int || any is Long || any is String || any is CharSequence || any is Boolean) {
                    if (!TextUtils.isEmpty(any.toString())) {
                        treeMap[key] = any.toString()
                        json.putOpt(key, any.toString())
                    }
                }
            }
            val sign = DeviceUtils.encryptPaySign(context, treeMap)
            json.put("sign", sign)
            function.onCallBack(json.toString())

        })
        // Headers are passed on as the same map that was used to load the url.
        webView.setWebViewClient(AppWebViewClient(context, headers as HashMap<String, String>?, reg, webView))
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // When no dialog was supplied, one is created on the first progress event and
                // reused after that.
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog(context, "")
                }
                // The progress dialog is shown or dismissed only while the context is an Activity
                // that is not finishing.
                val activity = context as? Activity
                activity?.let {
                    if (!it.isFinishing) {
                        // show is called on every progress step below 100, and only exactly 100
                        // dismisses the dialog.
                        if (newProgress < 100) {
                            loadingDialog!!.show("游戏加载中")
                        } else if (newProgress == 100) {
                            loadingDialog!!.dismiss()
                        }
                    }
                }
            }
        }
        if (headers != null) {
            // The extra headers go only with this first request.
            webView.loadUrl(url, headers)
        } else {
            webView.loadUrl(url)
        }
    }

    class Builder {

        private var url: String? = null
        private var headers: HashMap<String, String?>? = null
        private var jsInterface: Any? = null
        private var jsName: String? = null
        private var reg: String? = null
        private var webView: BridgeWebView? = null
        private var loadingDialog: LoadingDialog? = null

        fun webView(webView: BridgeWebView) = apply { this.webView = webView }

        fun url(url: String) = apply {
            this.url = url
        }

        /**
         * This replaces the whole map, so entries added before with addHeader(key, value) are
         * dropped.
         */
        fun addHeader(headers: HashMap<String, String?>) = apply {
            this.headers = headers
        }

        /**
         * The map is created on first use, and when it came from the other overload, the caller's
         * own map is changed.
         */
        fun addHeader(key: String, value: String?) = apply {
            if (headers == null) {
                headers = HashMap()
            }
            this.headers!!.put(key, value)
        }

        fun addJavaScriptInterface(jsInterface: Any, jsName: String) = apply {
            this.jsInterface = jsInterface
            this.jsName = jsName
        }

        fun addReg(reg: String?) = apply {
            this.reg = reg
        }

        /**
         * build throws NullPointerException if webView or url is missing. No builder method sets
         * loadingDialog, so build passes null and the view makes its own dialog.
         */
        fun build(): ShWebView = ShWebView(webView!!, url!!, headers, jsInterface, jsName, reg, loadingDialog)

    }
}
