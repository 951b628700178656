/*
 * Robolectric tests of app start-up and the main screen. With no saved user, launch goes on to
 * AuthActivity. With a user saved from the stub server's login, MainActivity stays open, restores
 * the API token and time offset, shows three pages, opens its drawer and links out to the privacy
 * policy. Logout forgets the user and returns to login. Every test starts from freshApp, so a user
 * saved by one test can't reach the next.
 */
package sylatro.ua.tgotracker

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import java.time.Duration
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import sylatro.ua.tgotracker.activity.*
import sylatro.ua.tgotracker.adapter.ViewPagerAdapter
import sylatro.ua.tgotracker.fragment.*
import sylatro.ua.tgotracker.helper.*
import sylatro.ua.apiservice.util.GlobalData as ApiData

/** The start (job 1) and the main screen (job 3). */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Without this reset, a user saved by an earlier test would send noSavedUserOpensLogin to the
     * main screen instead of AuthActivity.
     */
    @Before
    fun setUp() = freshApp()

    /**
     * setup() drives the activity through create, start and resume, so the caller gets a screen
     * already shown and ready for clicks.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Saves a user from the server's LogIn, so the main screen's own requests succeed, and launches. */
    private fun launchSaved(differenceTime: Long? = null) = serverUser("demo")
            .also { it.serverDifferenceTime = differenceTime; PrefManager.saveUser(RuntimeEnvironment.getApplication(), it) }
            .let { it to launch() }

    /**
     * Idles the main looper after the click, so work the click posts (a started activity, a drawer
     * change) has run before the test asserts.
     */
    private fun MainActivity.tap(id: Int) = findViewById<View>(id).performClick().also { shadowOf(getMainLooper()).idle() }

    /**
     * Robolectric takes the intent off its queue here, so a second call on the same activity gives
     * the following intent, or null.
     */
    private fun MainActivity.started() = shadowOf(this).nextStartedActivity

    @Test
    fun noSavedUserOpensLogin() {
        // freshApp cleared the saved user, so MainActivity should forward straight to login.
        val next = launch().started()
        assertEquals(AuthActivity::class.java.name, next.component?.className)
        // Builds AuthActivity from the very intent MainActivity sent, as the system would.
        val auth = Robolectric.buildActivity(AuthActivity::class.java, next).setup().get()
        assertEquals("Version 6.0.7 (607)", auth.findViewById<TextView>(R.id.textVersion).text.toString())
    }

    @Test
    fun savedUserOpensMainWithTokenRestored() {
        // A distinctive offset of 4000 shows that the saved value, not a default, reaches
        // GlobalData.differenceTime.
        val (user, main) = launchSaved(4000)
        assertFalse(main.isFinishing)
        // A null intent means MainActivity started nothing, so it did not send the user back to
        // login.
        assertNull(main.started())
        // Comparing as a pair checks the label and the restored token in one assertion.
        assertEquals("Token" to user.token, ApiData.tokenLabel to ApiData.token)
        assertEquals(4000L, GlobalData.differenceTime)
    }

    @Test
    fun mainPagesDrawerAndPolicy() {
        val main = launchSaved().second
        val pages = main.findViewById<ViewPager>(R.id.viewPager).adapter as ViewPagerAdapter
        assertEquals(listOf("Tracker", "Nearby", "Map"), (0..2).map { pages.getPageTitle(it).toString() })
        // The fragment class at each index must match the title above, in the same order.
        assertEquals(listOf(TrackerFragment::class, NearbyFragment::class, MapTabFragment::class),
                (0 until pages.count).map { pages.getItem(it)::class })
        main.tap(R.id.drawerMenu)
        val drawer = main.findViewById<DrawerLayout>(R.id.drawerLayout)
        // No frames are drawn here: advance the slide as each frame's computeScroll would.
        repeat(30) { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20)); drawer.computeScroll() }
        // 30 rounds of 20 ms give 600 ms of looper time, which is enough for the slide to finish.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        main.tap(R.id.privacyPolicy)
        val policy = main.started()
        assertEquals(Intent.ACTION_VIEW, policy.action)
        // The browser intent must carry exactly the URL from the string resource.
        assertEquals(main.getString(R.string.privacy_policy_url), policy.dataString)
    }

    @Test
    fun logoutForgetsUser() {
        val main = launchSaved().second
        main.tap(R.id.logout)
        // The saved copy and the in-memory user must both be gone.
        assertNull(PrefManager.loadUser(main))
        assertNull(GlobalData.user)
        assertTrue(main.isFinishing)
        assertEquals(AuthActivity::class.java.name, main.started().component?.className)
        // A fresh launch after logout also goes to login, which shows the cleared user stays
        // cleared and is not just hidden on this screen.
        assertEquals(AuthActivity::class.java.name, launch().started().component?.className)
    }
}
