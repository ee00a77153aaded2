/*
 * Keeps a JSON list of RegisterResult accounts in shared preferences under KEY_SP_ACCOUNT;
 * saveAccount reads, updates and rewrites it, and getAccountList reads it back.
 */
package com.cybefen.rxhj.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cybefen.rxhj.KEY_SP_ACCOUNT
import com.cybefen.rxhj.bean.RegisterResult
import java.util.Collections

/**
 * @description 保存已登录的账号
 */
fun Context.saveAccount(registerResult: RegisterResult) {
    val strResult = SPUtils.getString(this, KEY_SP_ACCOUNT)
    val type = object : TypeToken<ArrayList<RegisterResult>>() {}.type
    val gson = Gson()
    // An unset preference parses to null, so the code starts from an empty list.
    val list: ArrayList<RegisterResult> = gson.fromJson(strResult, type) ?: ArrayList()

    if (!list.contains(registerResult)) {
        list.add(0, registerResult)
        SPUtils.put(this, KEY_SP_ACCOUNT, gson.toJson(list))
    } else {
        // Membership uses RegisterResult equality; a known account swaps places with index 0, e.g.
        // saving C into [A,B,C] gives [C,B,A].
        Collections.swap(list, 0, list.indexOf(registerResult))
        SPUtils.put(this, KEY_SP_ACCOUNT, gson.toJson(list))
    }
}

/**
 * @description 获取已登录的账号列表
 */
fun Context.getAccountList(): ArrayList<RegisterResult>? {
    val strResult = SPUtils.getString(this, KEY_SP_ACCOUNT)
    val type = object : TypeToken<ArrayList<RegisterResult>>() {}.type
    val gson = Gson()
    return gson.fromJson(strResult, type)
}
