package com.cybefen.rxhj.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.cybefen.rxhj.TOUTIAO_FILE_NAME
import com.cybefen.rxhj.bean.GameConfig
import com.google.gson.Gson
import java.security.MessageDigest
import java.util.TreeMap

object DeviceUtils {

    /** The GameConfig read from the toutiao.json asset. */
    fun gameConfig(context: Context) = GameConfig.JsonToObject(GameConfig.getJson(TOUTIAO_FILE_NAME, context))

    /**
     * The device and the game as one JSON object: the IMEI when READ_PHONE_STATE is granted, else
     * the Android ID, then the GameConfig fields.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getDeviceInfoJson(context: Context): String {
        val imei = if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // Android 10 and later refuse the IMEI to apps like this one.
            runCatching { (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId }.getOrNull()
        } else null
        val json = Gson().toJsonTree(gameConfig(context)).asJsonObject
        json.addProperty("device_id", imei ?: Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID))
        json.addProperty("model", Build.MODEL)
        json.addProperty("brand", Build.BRAND)
        json.addProperty("os_version", Build.VERSION.RELEASE)
        json.addProperty("package_name", context.packageName)
        json.addProperty("version_name", context.packageManager.getPackageInfo(context.packageName, 0).versionName)
        return json.toString()
    }

    /**
     * Writes every character outside printable ASCII as \uXXXX, so that the text can go into an
     * HTTP header.
     */
    fun toUnicode(text: String, charset: String): String {
        val builder = StringBuilder()
        for (c in text) {
            if (c in ' '..'~') builder.append(c) else builder.append(String.format("\\u%04x", c.code))
        }
        return builder.toString()
    }

    /**
     * Lower-case hex MD5 of key=value pairs joined by & in key order, then &key= and the game_id.
     */
    fun encryptPaySign(context: Context, params: TreeMap<String, String>): String {
        val text = params.entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=" + gameConfig(context).game_id
        return MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
