package com.cybefen.rxhj.bean

/**
 * Order fields are all strings; sign is mutable so it can be set after the other fields.
 */
data class OrderData(
    val callback_url:String,        //游戏服务器回调地址
    val extend_data:String,         //扩展数据
    val fs_value:String,             //游戏内自定义填写的商品id
    val game_fs_num:String,        //点币为单位
    val productID:String, //游戏内商品ID
    val props_name:String,         //商品名字
    val role_name:String,           //游戏内角色名
    val server:String,              //游戏内服务器id
    var sign:String,                 // 签名

)
