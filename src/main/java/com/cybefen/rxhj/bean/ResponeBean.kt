package com.cybefen.rxhj.bean

/**
 * Activation reply: code gives request status, msg gives text.
 */
data class ResponeBean(
    val code:Int,//请求状态标识码
    val msg:String,//成功或错误信息
)
