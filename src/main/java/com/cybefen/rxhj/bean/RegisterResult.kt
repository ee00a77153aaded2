/*
 * Holds a username and password pair; both fields can be reassigned.
 */
package com.cybefen.rxhj.bean

data class RegisterResult(
    var username: String,
    var password: String
)
