/*
 * Robolectric tests of the game screen. They cover its screen-on and immersive flags, the game URL
 * with a loading dialog tied to page progress, analytics on resume and pause, the exit prompt, the
 * retry layout after a load error, and weixin and alipays pay links. Each test drives the platform
 * web view's shadow clients directly, as the page would.
 */
package com.cybefen.rxhj

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.WindowManager
import com.bytedance.applog.TeaAgent
import com.cybefen.rxhj.bean.GameConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    private val activity = startWebActivity()

    @Test
    fun gameScreenLoadsGameWithLoadingDialog() {
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        activity.onWindowFocusChanged(true)
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0)
        assertEquals("https://h5.playhost.example/#/play", activity.lastLoadedUrl)
        val chrome = shadowOf(activity.page).webChromeClient
        chrome.onProgressChanged(activity.page, 40)
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        chrome.onProgressChanged(activity.page, 100)
        assertFalse(loading.isShowing)
    }

    @Test
    fun toutiaoAnalyticsFollowsGameScreen() {
        val controller = Robolectric.buildActivity(WebActivity::class.java).setup()
        // JsonToObject gives this game_id even for JSON that holds only channel_id, so the id
        // TeaAgent gets does not depend on the asset's game_id field.
        assertEquals("42758311e0d74ca4b936879938166062", TeaAgent.appId)
        assertEquals("42758311e0d74ca4b936879938166062", GameConfig.JsonToObject("""{"channel_id":"c"}""").game_id)
        // setup ran resume, so the agent is marked resumed; pause flips it back.
        assertTrue(TeaAgent.resumed)
        controller.pause()
        assertFalse(TeaAgent.resumed)
    }

    @Test
    fun backAsksBeforeExit() {
        activity.onBackPressed()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("确定退出", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        // The neutral button closes the prompt and leaves the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun loadErrorShowsRetryThatReloads() {
        val url = "https://h5.playhost.example/#/play"
        @Suppress("DEPRECATION")
        shadowOf(activity.page).webViewClient.onReceivedError(activity.page, -2, "net::ERR_NAME_NOT_RESOLVED", url)
        assertEquals("about:blank", activity.lastLoadedUrl)
        val errorLayout = activity.findViewById<View>(R.id.errorLayout)
        assertEquals(View.VISIBLE, errorLayout.visibility)
        // Retry loads the URL that failed, taken from the error call.
        activity.findViewById<View>(R.id.retry).performClick()
        assertEquals(url, activity.lastLoadedUrl)
        assertEquals(View.GONE, errorLayout.visibility)
    }

    @Test
    fun payLinksOpenTheirAppAndCloseThePayDialog() {
        for (url in listOf("weixin://wap/pay?prepayid=1", "alipays://platformapi/startApp?appId=2")) {
            // true means the web view does not load the link itself; each pay scheme starts an
            // ACTION_VIEW intent with the same URL and tells the page finishConnect.
            assertTrue(activity.navigate(url))
            val opened = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals(url, opened.dataString)
            assertTrue(activity.lastLoadedUrl.startsWith("javascript:JsBridge.onMessage(\"finishConnect\""))
        }
        // An ordinary https link gives false, so the web view loads it as usual.
        assertFalse(activity.navigate("https://h5.playhost.example/other"))
    }

    @Test
    fun payLinkWithoutItsAppToasts() {
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for intents
        // that no installed activity handles, so neither app is found and each link gives its
        // toast.
        shadowOf(activity.application).checkActivities(true)
        activity.navigate("weixin://wap/pay?prepayid=1")
        assertEquals("未安装微信，请安装后尝试", ShadowToast.getTextOfLatestToast())
        activity.navigate("alipays://platformapi/startApp")
        assertEquals("未安装支付宝，请安装后尝试", ShadowToast.getTextOfLatestToast())
    }
}
