/*
 * Shared activity base: it fixes the screen orientation from the package name before creation, and
 * it turns the back key into a full process exit, asking first only on the game screen.
 */
package com.cybefen.rxhj

import android.app.AlertDialog
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Landscape if the package name holds either substring, otherwise portrait; it is set
        // before super.onCreate, so subclasses can read requestedOrientation right after their own
        // super call.
        if (packageName.contains("cqll") || packageName.contains("cqydm")) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(savedInstanceState)
    }

    override fun onBackPressed() {
        // Only WebActivity shows the exit confirmation; its neutral button just closes the dialog.
        if (this is WebActivity) {
            AlertDialog.Builder(this)
                    .setTitle("退出游戏")
                    .setMessage("你确定退出游戏吗？")
                    .setPositiveButton(
                            "确定退出"
                    ) { dialog, which -> exit() }
                    .setNeutralButton(
                            "暂不退出"
                    ) { dialog, which -> }
                    .show()
        } else {
            exit()
        }
    }

    //退出程序
    private fun exit() {
        finish()
        // finish alone would leave the process running; System.exit ends it.
        System.exit(0)
    }

}
