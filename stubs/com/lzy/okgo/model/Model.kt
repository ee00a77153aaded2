// Stand-in for OkGo's models (com.lzy.okgo.model): a converted response and request headers.
package com.lzy.okgo.model

class Response<T>(private val body: T) {
    fun body() = body
}

class HttpHeaders {
    val headers = LinkedHashMap<String, String>()

    fun put(key: String, value: String) {
        headers[key] = value
    }
}
