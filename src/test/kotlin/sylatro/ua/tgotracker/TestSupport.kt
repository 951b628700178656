/*
 * Shared test plumbing. It starts the stub tracker server once per JVM and points the JVM's HTTP
 * proxy at it. It also logs in against that server, resets process-wide state between tests, and
 * pumps the main looper while background requests finish. Tests call freshApp first; it touches
 * server, so the proxy is in place before any request is made.
 */
package sylatro.ua.tgotracker

import android.os.Looper
import io.realm.Realm
import org.robolectric.Shadows.shadowOf
import sylatro.ua.apiservice.initializer.ApiServiceInitializer
import sylatro.ua.tgotracker.activity.Base64Encoder
import sylatro.ua.tgotracker.helper.GlobalData
import sylatro.ua.tgotracker.helper.PrefManager
import sylatro.ua.tgotracker.helper.Timer
import sylatro.ua.tgotracker.model.Coordinate
import sylatro.ua.tgotracker.model.TrackerModel
import sylatro.ua.tgotracker.network.response.User
import trackerstub.TrackerServer

/** The stubs/ server, reached as the app would be through the JVM's HTTP proxy setting. */
val server: TrackerServer by lazy {
    // Port 0 lets the OS choose a free port. The proxy properties are read by the JVM's default
    // proxy selector, so requests addressed to the app's usual host go to this local server.
    TrackerServer.start(0).also {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", it.port().toString())
    }
}

/** A user from the server's LogIn, asked as AuthActivity asks it: Basic credentials of a staff login. */
fun serverUser(username: String): User {
    // For "demo", the credentials string is "demo:demo123" before Base64 encoding. This is set as
    // the Authorization header that login sends.
    ApiServiceInitializer.setToken("Authorization", "Basic " + Base64Encoder().encode("$username:${username}123"))
    // toBlocking().first() waits on the calling thread for the first response and throws if the
    // request fails.
    return GlobalData.apiService!!.login().toBlocking().first()
}

/** Clears what a previous test left in process-wide state, as a fresh app start would have it. */
fun freshApp() {
    // Reading the lazy property starts the server on first use; later calls only return it.
    server
    // The timer and its listener are process-wide, so an activity from an earlier test could
    // otherwise still receive ticks.
    Timer.stopTimer()
    Timer.timerTickListener = null
    GlobalData.user = null
    GlobalData.currentTrackerId = 0
    GlobalData.differenceTime = 0
    GlobalData.mapTarget = ""
    GlobalData.liveDataUsers = arrayListOf()
    // Replaces any token an earlier login left in the API layer.
    ApiServiceInitializer.setToken("Token", "")
    PrefManager.clearUser(org.robolectric.RuntimeEnvironment.getApplication())
    // Deletes every tracker and coordinate in one transaction, so no earlier test's tracker is
    // taken up as the current one.
    Realm.getDefaultInstance().executeTransaction {
        it.delete(TrackerModel::class.java)
        it.delete(Coordinate::class.java)
    }
}

/** Runs the main looper until the condition holds, while background requests complete. */
fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    // The deadline is wall-clock time, because background requests run on real threads.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Runs the main-thread tasks that background requests posted, so the condition sees their
        // results.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // Checked only after the condition, so a condition met just at the deadline still passes.
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        // With the default 10000 ms, this gives roughly 500 rounds of idle plus a 20 ms sleep.
        Thread.sleep(20)
    }
}
