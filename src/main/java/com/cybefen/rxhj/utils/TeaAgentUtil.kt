/*
 * Feeds TeaAgent analytics with the game and channel ids from the toutiao.json config, and with
 * each resume and pause it is given.
 */
package com.cybefen.rxhj.utils

import android.content.Context
import com.bytedance.applog.TeaAgent
import com.cybefen.rxhj.TOUTIAO_FILE_NAME
import com.cybefen.rxhj.bean.GameConfig

/**
 * Toutiao analytics, used only when the toutiao.json asset holds a config.
 */
object TeaAgentUtil {

    /**
     * True for any non-empty text from the asset, before it is parsed.
     */
    fun isToutiao(context: Context): Boolean = GameConfig.getJson(TOUTIAO_FILE_NAME, context).isNotEmpty()

    fun init(context: Context) {
        val gameConfig = DeviceUtils.gameConfig(context)
        TeaAgent.init(context, gameConfig.game_id, gameConfig.channel_id)
    }

    fun onResume(context: Context) = TeaAgent.onResume(context)

    fun onPause(context: Context) = TeaAgent.onPause(context)
}
