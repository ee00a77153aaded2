/*
 * Robolectric tests that play the page's side of the bridge. Most call a WebActivity handler
 * through a jsbridge URL and read the answer the activity loads back. One feeds bridge URLs
 * straight to a ShWebView's client and reads its private fields by reflection. JUnit builds a new
 * instance per test, so every test starts its own WebActivity.
 */
package com.cybefen.rxhj

import android.os.Environment
import android.os.Looper
import android.widget.TextView
import com.cybefen.rxhj.bean.LoginResult
import com.cybefen.rxhj.webview.ShWebView
import com.github.lzyzsd.jsbridge.BridgeWebView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.security.MessageDigest
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BridgeTest {

    private val activity = startWebActivity()

    /**
     * Reads accountList back through InitializeInfo, so the test sees the stored list as the page
     * would.
     */
    private fun accounts() = JSONObject(activity.callBridge("InitializeInfo", "")!!).getString("accountList")

    @Test
    fun initializeInfoAnswersHeaderAndAccounts() {
        val answer = JSONObject(activity.callBridge("InitializeInfo", "")!!)
        assertEquals("com.cybefen.rxhj", JSONObject(answer.getString("Header")).getString("package_name"))
        // A fresh activity has no saved accounts, so the list is an empty JSON array.
        assertEquals("[]", answer.getString("accountList"))
    }

    @Test
    fun setAccountKeepsAccountsInOrder() {
        for (name in listOf("a", "b", "c", "a")) {
            assertNull(activity.callBridge("setAccount", """{"username":"$name","password":"p$name"}"""))
        }
        // A known account is swapped with the first one.
        assertEquals(listOf("a", "b", "c"), JSONArray(accounts()).let { list -> (0 until list.length()).map { list.getJSONObject(it).getString("username") } })
    }

    @Test
    fun takeSnapShotShowsGuestAccountAndSavesIt() {
        activity.callBridge("takeSnapShot", """{"username":"guest1","password":"pw9"}""")
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text
        assertTrue(message.contains("guest1") && message.contains("pw9"))
        // Lets half a second of main-looper time pass so the capture and save can run before the
        // Pictures folder is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles()!!.size)
    }

    @Test
    fun loginAndTransactionAreKept() {
        val webView = BridgeWebView(activity)
        // The client is read from the platform web view inside the X5 view, where ShWebView's
        // builder set it.
        val shWebView = ShWebView.Builder().webView(webView).url(H5_HOST).build()
        val page = webView.getChildAt(0) as android.webkit.WebView
        val client = shadowOf(page).webViewClient
        client.shouldOverrideUrlLoading(page, "jsbridge://call/loginSuccessful?data=" + android.net.Uri.encode("""{"uid":"u1","token":"t"}"""))
        client.shouldOverrideUrlLoading(page, "jsbridge://call/takeTransaction?data=order42")
        val kept = { name: String -> ShWebView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(shWebView) }
        assertEquals("u1", (kept("loginResult") as LoginResult).uid)
        assertEquals("order42", kept("orderId"))
    }

    @Test
    fun makeSafeSignsPayParameters() {
        // The expected sign traced: c, with its empty value, and extend_data are left out; a and b
        // stay in key order; the config's game_id follows &key=.
        val expected = MessageDigest.getInstance("MD5").digest("a=1&b=x&key=42758311e0d74ca4b936879938166062".toByteArray())
            .joinToString("") { "%02x".format(it) }
        for (handler in listOf("makeSafe", "makeSafeAgain")) {
            val answer = JSONObject(activity.callBridge(handler, """{"b":"x","a":1,"c":"","extend_data":"e"}""")!!)
            assertEquals(expected, answer.getString("sign"))
            // The number 1 comes back as the string "1", so the answer holds the params as text.
            assertEquals("1", answer.get("a"))
        }
    }
}
