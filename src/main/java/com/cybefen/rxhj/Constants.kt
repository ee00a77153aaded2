/*
 * Shared endpoint URLs, HTTP header names and preference keys used by the activities.
 */
package com.cybefen.rxhj

/**
 * WebActivity appends "#/play" to this host to form the game address.
 */
const val H5_HOST: String = "https://h5.playhost.example/"


const val TOUTIAO_FILE_NAME: String = "toutiao.json"

const val KEY_SP_ACCOUNT: String = "account"
const val LOGIN_URL = "https://apidb.gamestudio.example/Login"

const val X5_INIT = "x5_init"


const val ACTIVATION = "https://api2.gamestudio.example/v1/activation"

const val REFERER_URL = "https://portal.gamestudio.example/mobile.php/?s=Game/open_game/game_id/"

val KEY_HTTP_ACCEPT_HEADER: String = "Accept"
val KEY_HTTP_AUTH_HEADER: String = "Authorization"
val KEY_HTTP_DEVICE_HEADER: String = "Info"

/**
 * Preference key for the flag that stops repeat activation uploads.
 */
val KEY_SP_ACTIVATION_STATUS: String = "Activation"
