/*
 * Robolectric tests of the splash screen. It shows the portrait splash, asks for READ_PHONE_STATE,
 * and opens WebActivity and finishes once the request is answered, granted or denied. With a QbSdk
 * shadow that reports the X5 core as not ready, it shows one toast and stays.
 */
package com.cybefen.rxhj

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.tencent.smtt.sdk.QbSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /**
     * Grants in the shadow application only on a grant answer, then delivers the result and idles
     * the main looper so that posted work, such as the X5 callback and the start of WebActivity,
     * runs.
     */
    private fun answer(result: Int) {
        val request = shadowOf(splash).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_PHONE_STATE), request.requestedPermissions.toList())
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(splash.application).grantPermissions(*request.requestedPermissions)
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Drains every started intent, so a second call sees only activities started since the first.
     */
    private fun openedGame() = generateSequence { shadowOf(splash).nextStartedActivity }
        .any { it.component?.className == WebActivity::class.java.name }

    @Test
    fun grantedOpensGameScreen() {
        assertEquals(R.mipmap.jiuzhou_splash_portrait, shadowOf(splash.findViewById<ImageView>(R.id.iv_splash).drawable).createdFromResId)
        assertFalse(openedGame())
        answer(PackageManager.PERMISSION_GRANTED)
        assertTrue(openedGame())
        assertTrue(splash.isFinishing)
    }

    @Test
    fun deniedOpensGameScreenAllTheSame() {
        answer(PackageManager.PERMISSION_DENIED)
        assertTrue(openedGame())
    }

    @Implements(QbSdk::class)
    class ShadowQbSdkNotReady {
        @Implementation
        fun initX5Environment(context: Context, callback: QbSdk.PreInitCallback?) {
            // Posting, rather than calling at once, puts the callback on the main looper, which
            // answer idles.
            Handler(Looper.getMainLooper()).post { callback?.onViewInitFinished(false) }
        }
    }

    @Test
    @Config(shadows = [ShadowQbSdkNotReady::class])
    fun x5NotReadyRetriesThenToastsAndStays() {
        answer(PackageManager.PERMISSION_GRANTED)
        assertEquals("X5内核初始化失败，请重新打开游戏尝试", ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToast.shownToastCount())
        assertFalse(openedGame())
        assertFalse(splash.isFinishing)
    }
}
