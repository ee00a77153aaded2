// Stand-in for OkGo's callbacks (com.lzy.okgo.callback): convert the OkHttp response, then onSuccess.
package com.lzy.okgo.callback

import com.lzy.okgo.model.Response

abstract class AbsCallback<T> {
    abstract fun convertResponse(response: okhttp3.Response): T

    abstract fun onSuccess(response: Response<T>?)
}

abstract class StringCallback : AbsCallback<String>() {
    override fun convertResponse(response: okhttp3.Response) = response.body()!!.string()
}
