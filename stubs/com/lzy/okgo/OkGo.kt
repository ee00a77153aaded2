// Stand-in for the OkGo HTTP library (com.lzy.okgo), which isn't served: requests handed on to OkHttp,
// run asynchronously, retried on an I/O failure and answered on the main thread.
package com.lzy.okgo

import android.os.Handler
import android.os.Looper
import com.lzy.okgo.callback.AbsCallback
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.model.Response
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import java.io.IOException

object OkGo {
    fun <T> get(url: String) = Request<T>(url, null)

    fun <T> post(url: String) = Request<T>(url, RequestBody.create(null, ByteArray(0)))
}

class Request<T>(private val url: String, private val body: RequestBody?) {
    private val headers = HttpHeaders()
    private var retryCount = 3

    fun headers(key: String, value: String) = apply { headers.put(key, value) }

    fun headers(headers: HttpHeaders) = apply { this.headers.headers.putAll(headers.headers) }

    fun retryCount(count: Int) = apply { retryCount = count }

    fun execute(callback: AbsCallback<T>) {
        val request = okhttp3.Request.Builder().url(url).method(if (body == null) "GET" else "POST", body)
        headers.headers.forEach { (key, value) -> request.header(key, value) }
        send(OkHttpClient(), request.build(), callback, retryCount)
    }

    private fun send(client: OkHttpClient, request: okhttp3.Request, callback: AbsCallback<T>, retries: Int) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // When the retries run out, the failure is dropped and no callback runs, unlike
                // OkGo, which reports it to the callback's onError.
                if (retries > 0) send(client, request, callback, retries - 1)
            }

            override fun onResponse(call: Call, response: okhttp3.Response) {
                // A response that fails or doesn't convert is no success.
                val body = try {
                    response.use { if (it.isSuccessful) callback.convertResponse(it) else return }
                } catch (e: RuntimeException) {
                    return
                }
                Handler(Looper.getMainLooper()).post { callback.onSuccess(Response(body)) }
            }
        })
    }
}
