/*
 * Checks the helpers: the date and elapsed-time formatters with their today and yesterday tests,
 * and the Timer's ticks and its end stamp on the current Realm tracker. It also checks saving and
 * loading a user and the Base64 encoder.
 */
package sylatro.ua.tgotracker

import android.os.Looper.getMainLooper
import io.realm.Realm
import java.time.Duration
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import sylatro.ua.tgotracker.activity.Base64Encoder
import sylatro.ua.tgotracker.helper.Formatter
import sylatro.ua.tgotracker.helper.GlobalData
import sylatro.ua.tgotracker.helper.PrefManager
import sylatro.ua.tgotracker.helper.Timer
import sylatro.ua.tgotracker.helper.isToday
import sylatro.ua.tgotracker.helper.isYesterday
import sylatro.ua.tgotracker.model.TrackerModel
import sylatro.ua.tgotracker.network.response.User

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    @Before
    fun setUp() = freshApp()

    private fun daysAgo(n: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -n) }.time

    @Test
    fun formatters() {
        // Calendar months count from zero, hence the constant; fields not set keep the current
        // time's values.
        val d = Calendar.getInstance().apply { set(2020, Calendar.MARCH, 5, 14, 7) }.time
        assertEquals("14:07", Formatter.Time.format(d))
        assertEquals("05 March 2020", Formatter.Date.format(d))
        assertEquals("14:07, 05 March 2020", Formatter.TimeDate.format(d))
        // 90061000 ms is 90061 s, or 25 h 1 min 1 s: hours do not wrap at 24.
        assertEquals("25:01:01", Formatter.Elapsed.format(90061000L))
        assertEquals("00:00:00", Formatter.Elapsed.format(-5000L))
        assertTrue(daysAgo(0).isToday() && !daysAgo(0).isYesterday())
        assertTrue(daysAgo(1).isYesterday() && !daysAgo(1).isToday())
        // Dates 365 and 366 days back may share a day of the year with today or yesterday, yet
        // must count as neither.
        assertTrue(!daysAgo(365).isToday() && !daysAgo(366).isYesterday())
        val rel = Formatter.Relative(getApplication())
        val now = daysAgo(0)
        val y = daysAgo(1)
        val old = daysAgo(3)
        assertEquals("${Formatter.Time.format(now)}, Today", rel.format(now))
        assertEquals("${Formatter.Time.format(y)}, Yesterday", rel.format(y))
        // Older dates get the full time and date instead of a day word.
        assertEquals(Formatter.TimeDate.format(old), rel.format(old))
    }

    @Test
    fun timerTicksStampsAndStops() {
        val tracker = TrackerModel(state = "launched")
        Realm.getDefaultInstance().executeTransaction { it.copyToRealmOrUpdate(tracker) }
        GlobalData.currentTrackerId = tracker.id
        val ticks = mutableListOf<String>()
        Timer.timerTickListener = object : Timer.OnTimerTick {
            override fun timerTick(tick: String) { ticks.add(tick) }
        }
        // Now cut to whole seconds, minus 3661 s, so ticks read 01:01:01 and then count on.
        val start = System.currentTimeMillis() / 1000 * 1000 - 3661000
        Timer.startTimer(start)
        // A second start while running is ignored: the last tick still counts from the first
        // start.
        Timer.startTimer(start - 36000000)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(ticks.size >= 2)
        assertTrue(ticks.last(), ticks.last().matches(Regex("01:01:0\\d")))
        val stored = Realm.getDefaultInstance().where(TrackerModel::class.java)
            .equalTo("id", tracker.id).findFirst()
        // Ticking also stamps ended on the tracker with GlobalData.currentTrackerId.
        assertNotNull(stored?.ended)
        Timer.stopTimer()
        val n = ticks.size
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The last tick before the wait must be the 00:00:00 from stopTimer, and no tick may
        // follow it.
        assertEquals(listOf("00:00:00"), ticks.drop(n - 1))
    }

    @Test
    fun prefManagerAndBase64() {
        val app = getApplication()
        assertNull(PrefManager.loadUser(app))
        val user = User(token = "t1", firstName = "Olena", lastName = "K", serverDifferenceTime = 42L)
        PrefManager.saveUser(app, user)
        assertEquals(user, PrefManager.loadUser(app))
        assertEquals("dXNlcjpwYXNz", Base64Encoder().encode("user:pass"))
    }
}
