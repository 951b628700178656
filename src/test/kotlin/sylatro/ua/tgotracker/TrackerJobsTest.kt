package sylatro.ua.tgotracker

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.textfield.TextInputEditText
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sylatro.ua.tgotracker.activity.AuthActivity
import sylatro.ua.tgotracker.activity.MainActivity
import sylatro.ua.tgotracker.helper.GlobalData
import sylatro.ua.tgotracker.model.TrackerModel

@RunWith(RobolectricTestRunner::class)
class TrackerJobsTest {

    @Before
    fun setUp() = freshApp()

    @Test
    fun loginClockInRecordClockOut() {
        val auth = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        auth.findViewById<TextInputEditText>(R.id.username).setText("demo")
        auth.findViewById<TextInputEditText>(R.id.password).setText("demo123")
        auth.findViewById<android.view.View>(R.id.buttonLogin).performClick()
        waitUntil { auth.isFinishing }
        val next = shadowOf(auth).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)

        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals(3, main.findViewById<ViewPager>(R.id.viewPager).adapter?.count)

        main.findViewById<android.view.View>(R.id.buttonTimer).performClick()
        val realm = Realm.getDefaultInstance()
        waitUntil { realm.where(TrackerModel::class.java).findFirst()?.timesheetId ?: 0 != 0 }
        waitUntil { main.findViewById<TextView>(R.id.submitTextView).text == "Clock out" }

        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        for (i in 0..2) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
            shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 50.0 + i * 0.01; longitude = 30.0; accuracy = 5f; time = System.currentTimeMillis()
                elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
            })
        }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val tracker = realm.where(TrackerModel::class.java).findFirst()!!
        assertEquals(3, tracker.coords.size)

        main.findViewById<android.view.View>(R.id.buttonTimer).performClick()
        waitUntil { realm.where(TrackerModel::class.java).findFirst()?.state == "uploaded" }
        waitUntil { main.findViewById<TextView>(R.id.submitTextView).text == "Clock in" }
        assertTrue(GlobalData.currentTrackerId == 0)
    }
}
