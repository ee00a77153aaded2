// Stand-in for the Toutiao analytics SDK, which isn't served: it keeps what the app hands it and sends nothing.
package com.bytedance.applog

import android.content.Context

object TeaAgent {
    var appId: String? = null
    var channel: String? = null
    var resumed = false

    fun init(context: Context, appId: String?, channel: String?) {
        this.appId = appId
        this.channel = channel
    }

    fun onResume(context: Context) {
        resumed = true
    }

    fun onPause(context: Context) {
        resumed = false
    }
}
