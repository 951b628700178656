/*
 * Drives AuthActivity through Robolectric. Empty fields must show inline errors and send nothing,
 * and wrong credentials must toast and save nothing. Right ones must finish the screen after
 * storing user, token and time offset. OkHttp's java.util.logging output is captured to check what
 * the request log leaves out.
 */
package sylatro.ua.tgotracker

import android.os.Looper.getMainLooper
import android.view.View
import com.google.android.material.textfield.*
import java.util.concurrent.TimeUnit
import java.util.logging.*
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockWebServer
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import sylatro.ua.apiservice.initializer.ApiServiceInitializer
import sylatro.ua.tgotracker.activity.AuthActivity
import sylatro.ua.tgotracker.helper.*
import sylatro.ua.tgotracker.network.Api
import sylatro.ua.apiservice.util.GlobalData as ApiData

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    @Before
    fun setUp() = freshApp()

    /**
     * lazy builds the activity on first use, after setUp has run.
     */
    private val auth by lazy { Robolectric.buildActivity(AuthActivity::class.java).setup().get() }

    private fun logIn(username: String, password: String) {
        auth.findViewById<TextInputEditText>(R.id.username).setText(username)
        auth.findViewById<TextInputEditText>(R.id.password).setText(password)
        auth.findViewById<View>(R.id.buttonLogin).performClick()
        // Runs the work the click posted to the main looper before the result is checked.
        shadowOf(getMainLooper()).idle()
    }

    private fun error(id: Int) = auth.findViewById<TextInputLayout>(id).error?.toString()

    @Test
    fun emptyFieldShowsErrorAndSendsNothing() {
        val web = MockWebServer()
        // No response is enqueued; the test relies only on whether a request arrives.
        GlobalData.apiService = ApiServiceInitializer.init(web.url("/").toString()).create(Api::class.java)
        logIn("", "demo123")
        assertEquals("This field cannot be empty", error(R.id.editUsername))
        assertNull(error(R.id.editPassword))
        logIn("demo", "")
        assertEquals("This field cannot be empty", error(R.id.editPassword))
        // Nothing reaching the server within 300 ms counts as nothing sent.
        assertNull(web.takeRequest(300, TimeUnit.MILLISECONDS))
        web.shutdown()
    }

    @Test
    fun badCredentialsToastThenGoodOnesSaveUser() {
        val logged = StringBuffer()
        // OkHttp logs through java.util.logging under the OkHttpClient class name; this handler
        // collects each message.
        val okHttpLog = Logger.getLogger(OkHttpClient::class.java.name).apply { addHandler(object : Handler() {
            override fun publish(record: LogRecord) { logged.append(record.message).append('\n') }
            override fun flush() {}
            override fun close() {}
        }) }
        logIn("demo", "wrong")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Wrong username or password" }
        assertFalse(auth.isFinishing)
        assertNull(PrefManager.loadUser(auth))
        logIn("demo", "demo123")
        waitUntil { auth.isFinishing }
        val user = PrefManager.loadUser(auth)!!
        assertEquals(GlobalData.user, user)
        // The token is stored under the Token label in the API module's GlobalData.
        assertEquals("Token" to user.token, ApiData.tokenLabel to ApiData.token)
        assertEquals(user.serverDifferenceTime, GlobalData.differenceTime)
        // requests are logged, but neither the Basic credentials nor the token
        assertTrue(logged.contains("/LogIn"))
        assertFalse(logged.contains("Basic ") || logged.contains(user.token!!))
        // Removes every handler on the logger, so later tests do not append to this buffer.
        okHttpLog.handlers.forEach { okHttpLog.removeHandler(it) }
    }
}
