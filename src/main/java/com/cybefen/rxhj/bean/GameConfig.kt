/*
 * Loads a game configuration from an asset file. getJson reads the named asset into one string,
 * and JsonToObject turns that string into a GameConfig with Gson, so they are called in that
 * order. JsonToObject never returns null and always leaves game_id non-empty.
 */
package com.cybefen.rxhj.bean

import android.content.Context
import android.content.res.AssetManager
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

data class GameConfig(
    val channel_id: String,
    var game_id: String,
    val package_id: String,
    val plan_id: String,
    val site_id: String?
){
    companion object{
        fun getJson(fileName: String, context: Context): String {
            val stringBuilder = StringBuilder()
            try {
                val assetManager: AssetManager = context.assets
                BufferedReader(
                    InputStreamReader(
                        assetManager.open(fileName)
                    )
                ).use { bf ->
                    var line: String? = bf.readLine()
                    // Loops until readLine returns null at end of file; line breaks are dropped,
                    // so all lines are joined into one string.
                    while (true) {
                        line?.let {
                            stringBuilder.append(line)
                            line = bf.readLine()
                        }?: break
                    }
                }
            } catch (e: IOException) {
                // On a read failure, the text read so far is still returned, and it may be empty.
                e.printStackTrace()
            }
            return stringBuilder.toString()
        }
        fun JsonToObject(json: String): GameConfig{
            var gameConfig = Gson().fromJson(json,GameConfig::class.java)
            // Gson returns null for empty input, such as after a failed read, so an all-empty
            // config is used instead.
            if (gameConfig == null){
                gameConfig = GameConfig("","","","","")
            }
            // A missing or empty game_id is replaced by a fixed default; other empty fields are kept.
            if (gameConfig.game_id.isNullOrEmpty()){
                gameConfig.game_id = "42758311e0d74ca4b936879938166062"
            }
            return gameConfig
        }
    }

}
