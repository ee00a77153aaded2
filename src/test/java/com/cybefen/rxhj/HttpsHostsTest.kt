/*
 * Tests the app's HTTPS calls with one MockWebServer as both the proxy and the remote hosts. A
 * certificate for both host names is trusted through the JVM trust-store properties, and the https
 * proxy properties send each HTTPS connection to the server. Each exchange therefore shows as a
 * CONNECT followed by the tunnelled request, which is why respond queues two replies and request
 * takes two.
 */
package com.cybefen.rxhj

import android.content.Context
import com.cybefen.rxhj.utils.DeviceUtils
import com.cybefen.rxhj.utils.SPUtils
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.KeyStore
import java.util.concurrent.TimeUnit

/** The activation and tenpay hosts, served on this machine: a MockWebServer is the proxy and the host. */
@RunWith(RobolectricTestRunner::class)
class HttpsHostsTest {

    private val server = MockWebServer()

    init {
        // One certificate names both hosts, so the handshake succeeds whichever host the tunnel is
        // for.
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName("api2.gamestudio.example")
            .addSubjectAlternativeName("wx.tenpay.com").build()
        // With true, the server expects a proxy CONNECT first and serves TLS inside the tunnel.
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true)
        val trust = KeyStore.getInstance("PKCS12").apply { load(null); setCertificateEntry("host", certificate.certificate()) }
        val file = File.createTempFile("trust", ".p12").apply { deleteOnExit() }
        file.outputStream().use { trust.store(it, "secret".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "secret")
        System.setProperty("https.proxyHost", server.hostName)
        System.setProperty("https.proxyPort", server.port.toString())
    }

    @After
    fun stop() {
        System.clearProperty("https.proxyHost")
        server.shutdown()
    }

    private fun respond(response: MockResponse) {
        // The first reply answers the CONNECT and then upgrades the socket to TLS, so the second
        // is served inside the tunnel.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END))
        server.enqueue(response)
    }

    /** The request that reached host, through its tunnel. */
    private fun request(host: String): RecordedRequest {
        assertEquals("CONNECT $host:443 HTTP/1.1", server.takeRequest(10, TimeUnit.SECONDS)!!.requestLine)
        return server.takeRequest(10, TimeUnit.SECONDS)!!
    }

    @Test
    fun activationPostsDeviceInfoAndStoresFlagOnSuccess() {
        val context: Context = RuntimeEnvironment.getApplication()
        // Request count traced: the failed activation makes 2 (CONNECT and POST), the successful
        // one 2 more, and the third start none because the stored flag is set, giving 4.
        respond(MockResponse().setResponseCode(500))
        startWebActivity()
        assertEquals("/v1/activation", request("api2.gamestudio.example").path)
        respond(MockResponse().setBody("""{"code":200,"msg":"ok"}"""))
        startWebActivity()
        val post = request("api2.gamestudio.example")
        assertEquals("POST", post.method)
        assertEquals("application/json", post.getHeader("Accept"))
        // The Info header carries the device JSON escaped to printable ASCII by toUnicode, built
        // the same way here.
        assertEquals(DeviceUtils.toUnicode(DeviceUtils.getDeviceInfoJson(context), "UTF-8"), post.getHeader("Info"))
        // The flag is written in onSuccess, which is posted to the main looper, so the looper is
        // idled until the value shows.
        waitFor { SPUtils.getBoolean(context, KEY_SP_ACTIVATION_STATUS) }
        startWebActivity()
        assertEquals(4, server.requestCount)
    }

    @Test
    fun tenpayPageOpensItsWeixinLink() {
        // With the flag already set, the start skips activation, so the only queued exchange is
        // the tenpay page.
        SPUtils.put(RuntimeEnvironment.getApplication(), KEY_SP_ACTIVATION_STATUS, true)
        respond(MockResponse().setBody("""<a href="weixin://wap/pay?prepayid=wx1&amp;x=2">pay</a>"""))
        val activity = startWebActivity()
        val url = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx1"
        assertEquals(true, activity.navigate(url))
        val page = request("wx.tenpay.com")
        assertEquals(url.substringAfter(".com"), page.path)
        assertEquals("https://pt.game-platform.example/mobile.php/?s=Game/open_game/game_id/", page.getHeader("Referer"))
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        // The started link ends just before the ; of &amp;, so the entity is not decoded and ;x=2
        // is not part of it.
        assertEquals("weixin://wap/pay?prepayid=wx1&amp", shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(activity.lastLoadedUrl.startsWith("javascript:JsBridge.onMessage(\"finishConnect\""))
    }
}
