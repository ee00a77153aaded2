/*
 * Holds a user's uid and a url as two required strings.
 */
package com.cybefen.rxhj.bean

data class Data(
    val uid:String,      //用户uid
    val url:String,
)
