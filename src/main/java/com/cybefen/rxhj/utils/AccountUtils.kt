package com.cybefen.rxhj.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cybefen.rxhj.bean.RegisterResult
import java.util.Collections

/**
 * @description 保存已登录的账号
 */
fun Context.saveAccount(registerResult: RegisterResult) {
    val strResult = SPUtils.getString(this, "account")
    val type = object : TypeToken<ArrayList<RegisterResult>>() {}.type
    val gson = Gson()
    val list: ArrayList<RegisterResult>? = gson.fromJson(strResult, type)

    // A missing or empty stored value parses to null, so start from an empty list.
    val list2 = list ?: ArrayList()

    // Relies on RegisterResult equality; without it every save would add a duplicate entry.
    if (!list2.contains(registerResult)) {
        list2.add(0, registerResult)
        SPUtils.put(this, "account", gson.toJson(list2))
    } else {
        // Moves the existing entry to the front by swapping, so the old first entry takes its
        // former slot rather than shifting down one.
        Collections.swap(list2, 0, list2.indexOf(registerResult))
        SPUtils.put(this, "account", gson.toJson(list2))
    }
}

/**
 * @description 获取已登录的账号列表
 */
fun Context.getAccountList(): ArrayList<RegisterResult>? {
    val strResult = SPUtils.getString(this, "account")
    val type = object : TypeToken<ArrayList<RegisterResult>>() {}.type
    val gson = Gson()
    // Returns null when nothing has been saved yet, so callers must handle null.
    val list: ArrayList<RegisterResult>? = gson.fromJson(strResult, type)
    return list
}
