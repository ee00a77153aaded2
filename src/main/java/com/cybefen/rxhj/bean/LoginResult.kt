package com.cybefen.rxhj.bean

/**
 * The page's login payload, kept as it comes.
 */
data class LoginResult(
    var uid: String,
    var token: String
)
