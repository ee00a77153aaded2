/*
 * Splash screen that gates start-up: it asks for phone-state permission, initializes the X5 web
 * core whether or not that permission is granted, and opens WebActivity once the core reports
 * ready. Permission results pass through EasyPermissions, which calls requestPermission again
 * after a grant, while a denial calls initX5 directly. Core failures retry a bounded number of
 * times before a toast gives up.
 */
package com.cybefen.rxhj

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import com.cybefen.rxhj.utils.hideSystemNavigationBar
import com.cybefen.rxhj.utils.showToast
import com.sh.loadingdialog.LoadingDialog
import com.tencent.smtt.sdk.QbSdk
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class SplashActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    //动画
    private var loadingDialog: LoadingDialog? = null

    private val TAG: String = "QbSdk"
    /**
     * Failed X5 initializations so far; it bounds the retries in initX5.
     */
    private var count = 0

    public companion object {
        const val REQUEST_PHONE_STATE_CODE = 1;
        const val RATIONALE = "为了能够正常体验游戏，请允许获取读取手机状态权限"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        loadingDialog = LoadingDialog(this, "游戏加载中")

        hideSystemNavigationBar(window)

        requestPermission()

        // Reads the orientation BaseActivity chose from the package name, to pick the matching
        // splash image.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            findViewById<ImageView>(R.id.iv_splash).setImageResource(R.mipmap.jiuzhou_splash_land)
        } else {
            findViewById<ImageView>(R.id.iv_splash).setImageResource(R.mipmap.jiuzhou_splash_portrait)

        }
    }

    /**
     * EasyPermissions calls this again once the permission is granted, which is why
     * onPermissionsGranted does nothing.
     */
    @AfterPermissionGranted(REQUEST_PHONE_STATE_CODE)
    private fun requestPermission() {
        val perms = arrayOf(Manifest.permission.READ_PHONE_STATE)
        if (EasyPermissions.hasPermissions(this, *perms)) {
            initX5()
        } else {
            EasyPermissions.requestPermissions(
                    this, RATIONALE,
                    REQUEST_PHONE_STATE_CODE, *perms
            )
        }
    }

    private fun initX5() {
        QbSdk.setDownloadWithoutWifi(true)
        QbSdk.initX5Environment(applicationContext, object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(isX5Core: Boolean) {
                Log.e(TAG, "onViewInitFinished:$isX5Core")
                if (isX5Core) {
                    goNext()
                } else {
                    // count is checked before it is raised, so failures at 0, 1, 2 and 3 each
                    // retry and the fifth failure shows the toast: five attempts in all.
                    if (count <= 3) {
                        initX5()
                        count += 1
                    } else {
                        this@SplashActivity.showToast("X5内核初始化失败，请重新打开游戏尝试")
                    }
                }
            }

            override fun onCoreInitFinished() {
                Log.e(TAG, "onCoreInitFinished")
            }
        })
    }

    private fun goNext() {
        val intent = Intent(this@SplashActivity, WebActivity::class.java)
        startActivity(intent)
        // Zero for both animations switches to the game screen with no transition.
        overridePendingTransition(0, 0)
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    /**
     * A denial does not block start-up; the game still loads without the permission.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        initX5()
    }

}
