package sylatro.ua.tgotracker

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sylatro.ua.tgotracker.activity.AuthActivity
import sylatro.ua.tgotracker.activity.MainActivity

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun noSavedUserOpensLogin() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(AuthActivity::class.java.name, next.component?.className)
        val auth = Robolectric.buildActivity(AuthActivity::class.java, next).setup().get()
        assertEquals("Version 6.0.7 (607)", auth.findViewById<TextView>(R.id.textVersion).text.toString())
    }
}
