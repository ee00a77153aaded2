/*
 * Game screen: it keeps the display on, loads the game page from H5_HOST into a bridge web view,
 * and sends a one-time device activation report. Activation state is kept in shared preferences,
 * so the upload repeats on each creation until one request succeeds. When TeaAgentUtil.isToutiao
 * holds, the TeaAgentUtil calls follow the activity lifecycle through init, onResume and onPause.
 */
package com.cybefen.rxhj

import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.cybefen.rxhj.bean.ResponeBean
import com.cybefen.rxhj.net.JsonCallback
import com.cybefen.rxhj.utils.AndroidBug5497Workround
import com.cybefen.rxhj.utils.DeviceUtils
import com.cybefen.rxhj.utils.SPUtils
import com.cybefen.rxhj.utils.TeaAgentUtil
import com.cybefen.rxhj.utils.hideSystemNavigationBar
import com.cybefen.rxhj.webview.ShWebView
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.sh.loadingdialog.LoadingDialog

class WebActivity : BaseActivity() {

    private var loadingDialog: LoadingDialog? = null

    private val GAME_URL: String = H5_HOST + "#/play"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        uploadInfo()

        initWebView()

        AndroidBug5497Workround.assistActivity(this)

        if (TeaAgentUtil.isToutiao(this)) {
            TeaAgentUtil.init(this)
        }
    }

    /**
     * Hides the navigation bar again on every focus change, not only at creation.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        hideSystemNavigationBar(window)
    }

    override fun onResume() {
        super.onResume()
        if (TeaAgentUtil.isToutiao(this)) {
            TeaAgentUtil.onResume(this)
        }
    }

    override fun onPause() {
        super.onPause()
        if (TeaAgentUtil.isToutiao(this)) {
            TeaAgentUtil.onPause(this)
        }
    }

    private fun initWebView() {
        // The web view paints no background of its own.
        findViewById<BridgeWebView>(R.id.webView).setBackgroundColor(Color.TRANSPARENT)
        ShWebView.Builder().webView(findViewById<BridgeWebView>(R.id.webView)).url(GAME_URL).build()
    }

    fun uploadInfo() {
        // Skips the upload once a past success has stored the flag; a failed or unfinished request
        // leaves it unset, so the next creation tries again.
        if (!SPUtils.getBoolean(this, KEY_SP_ACTIVATION_STATUS)) {
            val deviceInfoJson = DeviceUtils.getDeviceInfoJson(application)
            // The device JSON is sent in the Info header after toUnicode conversion, not as a
            // request body.
            val unicode = DeviceUtils.toUnicode(deviceInfoJson, "UTF-8")
            OkGo.post<ResponeBean>(ACTIVATION)
                    .headers(KEY_HTTP_ACCEPT_HEADER, "application/json")
                    .headers(KEY_HTTP_DEVICE_HEADER, unicode)
                    .retryCount(10)
                    .execute(object : JsonCallback<ResponeBean>() {
                        override fun onSuccess(response: Response<ResponeBean>?) {
                            SPUtils.put(this@WebActivity, KEY_SP_ACTIVATION_STATUS, true)
                        }

                    })
        }
    }
}
