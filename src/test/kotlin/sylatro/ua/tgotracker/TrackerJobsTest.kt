/*
 * Robolectric tests of the tracking flow. They cover clocking in and out against the stub server,
 * recording GPS locations into the Realm tracker, and the dialog shown when GPS is off. They also
 * cover resuming a tracker saved as launched, the location-permission wizard, and clock-out when
 * requests fail against a MockWebServer. Location comes from Robolectric's shadow LocationManager:
 * tests read the app's active GPS requests from it, feed locations through simulateLocation, then
 * advance the main looper so queued callbacks and timer ticks run.
 */
package sylatro.ua.tgotracker

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.internal.bind.util.ISO8601Utils
import io.realm.Realm
import java.time.Duration
import java.util.Collections
import java.util.Date
import okhttp3.mockwebserver.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sylatro.ua.apiservice.initializer.ApiServiceInitializer
import sylatro.ua.tgotracker.activity.MainActivity
import sylatro.ua.tgotracker.fragment.LocationWizardFragment
import sylatro.ua.tgotracker.helper.GlobalData
import sylatro.ua.tgotracker.model.Coordinate
import sylatro.ua.tgotracker.model.TrackerModel
import sylatro.ua.tgotracker.network.Api
import sylatro.ua.tgotracker.network.request.StartTracker
import sylatro.ua.tgotracker.network.request.StopTracker
import sylatro.ua.tgotracker.network.response.TrackerStatus
import sylatro.ua.tgotracker.network.response.User

@RunWith(RobolectricTestRunner::class)
class TrackerJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read fetches the shadow and its current requests rather than a snapshot.
     */
    private val lm get() = shadowOf(app.getSystemService(LocationManager::class.java))
    /**
     * The app's active GPS requests; an empty list means the app is not listening for locations.
     */
    private val gps get() = lm.getLocationRequests(GPS_PROVIDER)

    @Before
    fun setUp() {
        freshApp()
        // A placeholder user for every test; demo() replaces it with a real server login where
        // requests must authenticate.
        GlobalData.user = User("t")
    }

    private fun screen(permit: Boolean = true): ActivityController<MainActivity> {
        // With permit false the permission stays ungranted; only the wizard test uses that.
        if (permit) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun main(permit: Boolean = true) = screen(permit).get()

    /** Logged in as demo as AuthActivity does. */
    private fun demo(): MainActivity {
        // The server-issued user carries a token, so clock-in requests succeed against the stub
        // server.
        GlobalData.user = serverUser("demo")
        return main()
    }

    /** A tracker left launched 65 s ago, one point uploaded, one not. */
    private fun launched(timesheetId: Int) = TrackerModel(timesheetId, Date(System.currentTimeMillis() - 65000), null, "launched").apply {
        // The first coordinate is already marked uploaded and the second keeps its default state.
        // The failure test relies on this split: only 21.0 may be sent, never 11.0.
        coords.addAll(listOf(Coordinate(1.0, "d", 11.0, 12.0, state = "uploaded"), Coordinate(2.0, "d", 21.0, 22.0)))
        // Stored in Realm before the screen opens, so the activity finds it as a tracker left
        // running. Its start 65 s ago drives the elapsed-time check.
        Realm.getDefaultInstance().executeTransaction { it.copyToRealmOrUpdate(this) }
    }

    /**
     * Looks the tracker up by GlobalData.currentTrackerId; gives null when no stored tracker has
     * that id.
     */
    private fun tracker() = Realm.getDefaultInstance().where(TrackerModel::class.java).equalTo("id", GlobalData.currentTrackerId).findFirst()
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private val MainActivity.button get() = text(R.id.submitTextView)
    private fun MainActivity.tap(id: Int) = findViewById<View>(id).performClick()
    /**
     * Advances the looper's fake clock and runs every task that falls due; tick(0) runs only tasks
     * already due.
     */
    private fun tick(s: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))
    /**
     * True while a LocationWizardFragment is attached to the activity.
     */
    private fun wizard(main: MainActivity) = main.supportFragmentManager.fragments.any { it is LocationWizardFragment }

    @Test
    fun clockInRecordClockOut() {
        val main = demo()
        main.tap(R.id.buttonTimer)
        // The Elvis operator binds tighter than !=, so this waits until the server has given a
        // non-zero timesheet id and the button reads Clock out.
        waitUntil { tracker()?.timesheetId ?: 0 != 0 && main.button == "Clock out" }
        val t = tracker()!!
        assertEquals("launched", t.state)
        // GPS is on by default, so clocking in must not show a dialog.
        assertNull(ShadowDialog.getLatestDialog())
        // The app's request asks for a 2500 ms interval and a 20 m minimum distance.
        assertEquals(2500L to 20f, gps.single().let { it.intervalMillis to it.minUpdateDistanceMeters })
        // A real second passes here and a fake one in tick(1), so the label shows non-zero time
        // whichever clock it reads.
        Thread.sleep(1000)
        tick(1)
        assertNotEquals("00:00:00", main.text(R.id.textElapsed))

        // Three locations, each 3 s after the last (longer than the 2500 ms interval), at
        // latitudes 50.00, 50.01 and 50.02.
        for (i in 0..2) {
            tick(3)
            lm.simulateLocation(Location(GPS_PROVIDER).apply {
                latitude = 50.0 + i * 0.01; longitude = 30.0; accuracy = 5f; time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
        }
        // Delivers the queued location callbacks before the assertions below.
        tick(0)
        assertEquals(listOf(50.0, 50.01, 50.02), t.coords.map { it.latitude })
        // Every point must carry the tracker's timesheet id; accuracy 5f reads back as 5.0.
        t.coords.forEach { assertEquals(listOf(30.0, 5.0, t.timesheetId), listOf(it.longitude, it.accuracy, it.timesheetId)) }

        // Clocking out is checked with no idle in between, so the pending state and the removal of
        // the GPS request happen at once, before any upload.
        main.tap(R.id.buttonTimer)
        assertEquals("pending", t.state)
        assertTrue(gps.isEmpty())
        // The upload runs on a background thread; wait for it to finish and the button to switch
        // back.
        waitUntil { t.state == "uploaded" && main.button == "Clock in" }
        assertTrue(t.coords.all { it.state == "uploaded" })
        assertEquals(0, GlobalData.currentTrackerId)
        // Asks the stub server's live data for this user; after clock-out the user shows as
        // disconnected at the last latitude sent.
        val me = GlobalData.apiService!!.liveDataAsync().toBlocking().first().liveData.single { it.firstName == "Taras" }
        assertEquals(TrackerStatus.DISCONNECTED to 50.02, me.status to me.latitude)
    }

    @Test
    fun clockInWithGpsOffAdoptsOpenTimesheet() {
        val main = demo()
        val api = GlobalData.apiService!!
        // Opens a timesheet directly on the server before clock-in, so clock-in finds one already
        // open.
        val open = api.startTracker(StartTracker(ISO8601Utils.format(Date()))).toBlocking().first()
        lm.setProviderEnabled(GPS_PROVIDER, false)
        main.tap(R.id.buttonTimer)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(main.getString(R.string.gps_disabled), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The dialog's positive button should open the system location settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        tick(0)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).nextStartedActivity.action)
        // Clock-in must adopt the timesheet opened above instead of creating a new one.
        waitUntil { tracker()?.timesheetId == open.timesheetId && main.button == "Clock out" }
        // Closes that timesheet, so the shared stub server holds no open timesheet for later
        // tests.
        api.stopTracker(StopTracker(ISO8601Utils.format(Date()), "${open.timesheetId}")).toBlocking().first()
    }

    @Test
    fun launchedTrackerResumes() {
        val t = launched(5)
        val screen = screen()
        val main = screen.get()
        // The saved launched tracker becomes the current one as the screen opens.
        assertEquals(t.id, GlobalData.currentTrackerId)
        assertEquals("Clock out", main.button)
        assertEquals(1, gps.size)
        tick(1)
        // 65 s in the past plus 1 s of ticks gives about 00:01:06; the prefix allows 00:01:00 to
        // 00:01:09. The text itself is the failure message.
        assertTrue(main.text(R.id.textElapsed), main.text(R.id.textElapsed).startsWith("00:01:0"))

        // Made again (the phone turned): only the new screen records, each fix once.
        screen.recreate()
        tick(3)
        // Still exactly one GPS request after recreate, so the old screen's request was removed.
        assertEquals(1, gps.size)
        lm.simulateLocation(Location(GPS_PROVIDER).apply {
            latitude = 50.0; longitude = 30.0; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        tick(0)
        // Two stored coordinates plus the one new location; a second listener would have recorded
        // it twice, making four.
        assertEquals(3, tracker()!!.coords.size)
    }

    @Test
    fun locationWizardAsksForPermission() {
        // A launched tracker makes the screen want location at start, which opens the wizard when
        // permission is missing.
        launched(7)
        val main = main(false)
        waitUntil { wizard(main) }
        main.tap(R.id.cancelButton)
        waitUntil { !wizard(main) }
        // Cancelling the wizard must not ask the system for the permission.
        assertNull(shadowOf(main).lastRequestedPermission)

        // Asking again later opens the wizard again.
        main.startReceiveLocation()
        waitUntil { wizard(main) }
        main.tap(R.id.allowButton)
        waitUntil { !wizard(main) }
        val asked = shadowOf(main).lastRequestedPermission
        assertArrayEquals(arrayOf(ACCESS_FINE_LOCATION), asked.requestedPermissions)
        // -1 is PackageManager.PERMISSION_DENIED, so no GPS request may follow.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1))
        assertTrue(gps.isEmpty())
        // Granted in the shadow as well, so a permission check made by the app agrees with the
        // result passed next.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // 0 is PackageManager.PERMISSION_GRANTED; recording should now start with one GPS request.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
        assertEquals(1, gps.size)
    }

    @Test
    fun clockOutFailuresAndMissingTimesheet() {
        // The path the dispatcher answers with 500; the test switches it between phases.
        var fail = "/Track"
        // Synchronized because MockWebServer dispatches on its own thread while the test thread
        // reads the list.
        val calls = Collections.synchronizedList(mutableListOf<String>())
        val web = MockWebServer()
        web.setDispatcher(object : Dispatcher() {
            override fun dispatch(r: RecordedRequest): MockResponse {
                // Live-data polls are left out, so only the clock-out calls are recorded, each as
                // path plus body.
                if (r.path != "/GetLiveData") calls += r.path + r.body.readUtf8()
                // Every request gets the same body, so any Start gives timesheet 55.
                return MockResponse().setResponseCode(if (r.path == fail) 500 else 200)
                    .setBody("""{"timesheetId":55,"date":"2024-05-01T10:00:00","liveData":[]}""")
            }
        })
        // Points the app's API at the mock server for this test only.
        GlobalData.apiService = ApiServiceInitializer.init(web.url("/").toString()).create(Api::class.java)
        val first = launched(9)
        val main = main()
        main.tap(R.id.buttonTimer)
        waitUntil { first.state == "not_uploaded" && main.button == "Clock in" }
        // Stop is sent first, then Track; a failing Track still leaves the stop already sent.
        assertEquals(listOf("/Stop", "/Track"), calls.map { it.substringBefore("{") })
        // Track must carry timesheet 9 and only the not-uploaded point (21.0), never the uploaded
        // one (11.0).
        assertTrue(calls[1], calls[1].contains("\"timesheetId\":9") && "21.0" in calls[1] && "11.0" !in calls[1])
        assertTrue(first.coords.all { it.state == "not_uploaded" })

        fail = "/Stop"
        calls.clear()
        // A tracker with timesheet id 0 makes clock-out first ask for a timesheet.
        val second = launched(0)
        GlobalData.currentTrackerId = second.id
        main.tap(R.id.buttonTimer)
        waitUntil { second.state == "not_uploaded" && main.button == "Clock in" }
        // Start gives 55, then Stop fails, so no Track follows.
        assertEquals(listOf("/Start", "/Stop"), calls.map { it.substringBefore("{") })
        // Stop sends the timesheet id as a string.
        assertTrue(calls[1], "\"timesheetId\":\"55\"" in calls[1])
        // Even when the stop fails, the points take the new timesheet 55 and stay not uploaded.
        assertTrue(second.coords.all { it.state == "not_uploaded" && it.timesheetId == 55 })
        // The current tracker is cleared even when the stop fails.
        assertEquals(0, GlobalData.currentTrackerId)
        web.shutdown()
    }
}
