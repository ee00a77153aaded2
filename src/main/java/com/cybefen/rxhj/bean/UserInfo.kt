package com.cybefen.rxhj.bean

/**
 * Response wrapper: code gives request status, data holds the user, msg gives text.
 */
data class UserInfo(
    val code:Int,//请求状态标识码
    val data: Data,//用户信息
    val msg:String,//成功或错误信息
)
