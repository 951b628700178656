/*
 * Robolectric tests of MainActivity's history, details, nearby and map screens. The first stores
 * trackers in Realm and walks the history rows, map drawing, sync against a scripted
 * MockWebServer, and deletion. The second checks markers, info cards and the nearby list against
 * GlobalData.liveDataUsers, then pull-to-refresh, tapping a person, a recreate, and destroying the
 * screen while requests are pending. Helpers find fragments by tag, also inside a page's child
 * manager, and idle the main looper so posted work runs before each check.
 */
package sylatro.ua.tgotracker

import android.graphics.*
import android.os.*
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.*
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.card.MaterialCardView
import com.google.gson.internal.bind.util.ISO8601Utils
import io.realm.*
import okhttp3.mockwebserver.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import sylatro.ua.apiservice.initializer.ApiServiceInitializer
import sylatro.ua.tgotracker.activity.*
import sylatro.ua.tgotracker.fragment.*
import sylatro.ua.tgotracker.helper.*
import sylatro.ua.tgotracker.model.*
import sylatro.ua.tgotracker.network.Api
import java.util.Date
import java.util.concurrent.CountDownLatch
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class HistoryNearbyMapTest {
    /**
     * Fixtures are written through this instance. The tracker it returns is managed, so reading
     * its state later shows what sync stored.
     */
    private val realm = Realm.getDefaultInstance()
    private lateinit var screen: ActivityController<MainActivity>
    private val main get() = screen.get()

    @Before
    fun setUp() = freshApp()

    private fun start(user: String) {
        PrefManager.saveUser(RuntimeEnvironment.getApplication(), serverUser(user))
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * p holds latitude and longitude pairs. Every point gets accuracy 5, the current time, the
     * sheet and the track's state. Start is always Date(0), so end in ms is the duration: 61000
     * shows as 00:01:01.
     */
    private fun save(state: String, sheet: Int?, end: Long?, vararg p: Double) = realm.run {
        val c = RealmList<Coordinate>()
        for (i in p.indices step 2) c.add(Coordinate(5.0, ISO8601Utils.format(Date()), p[i], p[i + 1], sheet, state = state))
        beginTransaction()
        copyToRealmOrUpdate(TrackerModel(sheet, Date(0), end?.let { Date(it) }, state, c)).also { commitTransaction() }
    }

    private val live get() = GlobalData.liveDataUsers

    private fun all(c: Class<out RealmModel>) = realm.where(c).findAll().size

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The fragment with this tag, also among the fragments that a page holds. */
    private fun fragment(tag: String) = main.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }.firstOrNull { it.tag == tag }

    private fun <T : View> on(tag: String, id: Int) = fragment(tag)?.view?.findViewById<T>(id)

    private fun click(tag: String, id: Int) = on<View>(tag, id)!!.performClick().also { idle() }

    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick().also { idle() }

    /**
     * Opens history through buttonHistory only when its list is not shown yet; the idle calls let
     * the fragment transaction run.
     */
    private fun rows(): RecyclerView {
        idle()
        if (on<View>(H, R.id.recyclerView) == null) main.findViewById<View>(R.id.buttonHistory).performClick()
        idle()
        return on(H, R.id.recyclerView)!!
    }

    /**
     * The map arrives through getMapAsync's callback once the looper idles; map!! fails if it
     * never came.
     */
    private fun map(tag: String): GoogleMap {
        var map: GoogleMap? = null
        idle()
        on<MapView>(tag, R.id.mapView)!!.getMapAsync { map = it }
        idle()
        return map!!
    }

    private fun sync() = on<View>(D, R.id.buttonSync)!!

    private fun open(row: Int) = rows().getChildAt(row).performClick().let { map(D) }

    @Test
    fun historyRowsDetailsSyncDeleteAndBack() {
        save("uploaded", 1, 61000, 50.0, 30.0, 50.01, 30.0, 50.01, 30.0, 50.02, 30.0)
        save("odd", 1, null)
        val t = save("pending", 0, 1000, 50.5, 30.5)
        save("not_uploaded", 1, 1000)
        start("demo")
        val mock = MockWebServer()
        // Answers in order: Start gives timesheet 77, the first Stop fails with 400, then Stop and
        // Track succeed.
        listOf(200 to """{"timesheetId":77}""", 400 to """{"message":"no"}""", 200 to "{}", 200 to "{}")
            .forEach { mock.enqueue(MockResponse().setResponseCode(it.first).setBody(it.second)) }
        GlobalData.apiService = ApiServiceInitializer.init(mock.url("/").toString()).create(Api::class.java)
        val list = rows()
        waitUntil { list.childCount == 4 }
        // An end 1000 ms after a start at 0 gives one second.
        val ended = "Inactive, Duration 00:00:01. "
        listOf("Inactive, Duration 00:01:01. Uploaded" to R.drawable.svg_cloud_uploaded,
            "Active. " to 0, ended + "Pending" to R.drawable.svg_cloud_pending,
            ended + "Not uploaded" to R.drawable.svg_cloud_not_uploaded
        ).forEachIndexed { i, (text, icon) ->
            val row = list.getChildAt(i)
            // No drawable counts as 0, the icon expected for the active row.
            val drawn = row.findViewById<ImageView>(R.id.statusView).drawable?.let { shadowOf(it).createdFromResId }
            assertEquals(listOf(Formatter.TimeDate.format(Date(0)), text, icon), listOf(row.text(R.id.textDate), row.text(R.id.textStatus), drawn ?: 0))
        }

        var map = open(0)
        // a circle per distinct point, markers on the first and last point, bounds fitted
        waitUntil { map.circles.size == 3 && map.lastCameraUpdate != null }
        assertEquals(listOf(LatLng(50.0, 30.0), LatLng(50.02, 30.0), true, 50, View.GONE),
            map.markers.map { it.position } + map.markers[1].isVisible + map.lastCameraUpdate.padding + sync().visibility)
        click(D, R.id.buttonBack)
        map = open(2)
        val p = LatLng(50.5, 30.5)
        // A single point puts both markers on it, hides the second one and centres the camera
        // there at zoom 17 instead of fitting bounds. Sync shows because the track is pending.
        waitUntil { map.circles.size == 1 && map.cameraTarget != null }
        assertEquals(listOf(p, p, false, p, 17f, View.VISIBLE),
            map.markers.map { it.position } + map.markers[1].isVisible + map.cameraTarget + map.cameraZoom + sync().visibility)

        // no timesheet: Start first; the failing Stop marks the track and asks no other id for this fresh one
        sync().performClick()
        // Timesheet 77 from Start stays on the track, and its point also turns not_uploaded.
        waitUntil { t.state == "not_uploaded" }
        assertEquals(listOf(77, "not_uploaded"), listOf(t.timesheetId, t.coords[0].state))
        // With a timesheet now, the second sync skips Start and sends Stop, then Track.
        sync().performClick()
        waitUntil { t.state == "uploaded" }
        assertEquals(listOf("uploaded", View.GONE), listOf(t.coords[0].state, sync().visibility))
        assertEquals(listOf("/Start", "/Stop", "/Stop", "/Track"), (1..4).map { mock.takeRequest().path })
        mock.shutdown()

        click(D, R.id.buttonDelete)
        confirm()
        // Deleting the open single-point track leaves four of five points and three rows.
        assertEquals(listOf(4, 3), listOf(all(Coordinate::class.java), rows().adapter?.itemCount))
        click(H, R.id.backButton)
        assertNull(on<View>(H, R.id.recyclerView))
        rows()
        click(H, R.id.deleteAllButton)
        confirm()
        assertEquals(listOf(0, 0), listOf(all(TrackerModel::class.java) + all(Coordinate::class.java), rows().adapter?.itemCount))
    }

    @Test
    fun mapAndNearbyListRefreshAndTapCentresMap() {
        start("olena")
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        // The nearby page is chosen. With the pager's default offscreen limit of one, the map page
        // next to it is created too.
        pager.currentItem = 1
        val map = map(MapFragment.TAG)
        waitUntil { map.markers.isNotEmpty() }
        // There is one marker per live user plus one for the own user, which comes last.
        assertEquals(live.size + 1, map.markers.size)
        map.markers.forEachIndexed { i, m ->
            val own = i == live.size
            val u = if (own) live.first { it.firstName == "Olena" } else live[i]
            // The snippet is the status ordinal, with * added on the own marker.
            assertEquals(listOf(u.fullName, LatLng(u.latitude, u.longitude), u.status.ordinal.toString() + if (own) "*" else ""),
                listOf(m.title, m.position, m.snippet))
            // clickMarker returns the info card, coloured by status and with the own name in bold.
            val card = map.clickMarker(m) as MaterialCardView
            val colour = main.getColor(listOf(R.color.colorAccent, R.color.yellow, R.color.red)[u.status.ordinal])
            val name = card.findViewById<TextView>(R.id.textName)
            assertEquals(listOf(colour, m.title, own),
                listOf(card.cardBackgroundColor.defaultColor, name.text.toString(), name.typeface.style and Typeface.BOLD != 0))
        }
        assertEquals(map.markers.last().position, map.cameraTarget)

        val page = main.supportFragmentManager.fragments.first { it is NearbyFragment }.requireView()
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.childCount == live.size }
        live.forEachIndexed { i, u ->
            val row = list.getChildAt(i)
            val label = listOf(R.string.connected_clocked_in, R.string.disconnected_clocked_in, R.string.clocked_out)[u.status.ordinal]
            val dot = "shape_indicator_" + listOf("active", "inactive", "disconnected")[u.status.ordinal]
            // The status dot is checked by the drawable resource it was made from.
            val shown = shadowOf(row.findViewById<View>(R.id.statusView).background).createdFromResId
            assertEquals(listOf(u.fullName, main.getString(label), dot),
                listOf(row.text(R.id.textName), row.text(R.id.textStatus), main.resources.getResourceEntryName(shown)))
        }

        val pull = page.findViewById<SwipeRefreshLayout>(R.id.pullRefresh)
        val before = list.adapter
        // pull down (ACTION_DOWN, MOVE, MOVE, UP); the spinner's animation ends in the refresh listener: play it out
        for ((a, y) in listOf(0 to 10f, 2 to 40f, 2 to 400f, 1 to 400f)) pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 50f, y, 0))
        (0 until pull.childCount).mapNotNull { pull.getChildAt(it).animation }.forEach { it.startTime = -9999 }
        repeat(2) { pull.draw(Canvas(Bitmap.createBitmap(999, 999, Bitmap.Config.ARGB_8888))) }
        assertTrue(pull.isRefreshing)
        // A refresh installs a new adapter and stops the spinner.
        waitUntil { list.adapter !== before }
        assertFalse(pull.isRefreshing)

        val u = live.first { it.firstName != "Olena" }
        list.getChildAt(live.indexOf(u)).performClick()
        // Tapping a person switches to the map page and stores the full name as map target; the
        // camera then moves to them.
        assertEquals(listOf(2, u.fullName), listOf(pager.currentItem, GlobalData.mapTarget))
        waitUntil { map.cameraTarget == LatLng(u.latitude, u.longitude) }

        // turned: one map, still on the chosen person, and no back stack entry for it in the activity
        screen.recreate()
        val again = map(MapFragment.TAG)
        waitUntil { again.cameraTarget == LatLng(u.latitude, u.longitude) }
        assertEquals(listOf(0, 1), listOf(main.supportFragmentManager.backStackEntryCount,
            main.supportFragmentManager.fragments.sumOf { f -> f.childFragmentManager.fragments.count { it is MapFragment } }))

        // left while both lists are being fetched: the failed answers reach no screen and crash nothing
        val crashes = mutableListOf<Throwable>()
        // Crashes on the main thread are collected here instead of ending the run.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        val answer = CountDownLatch(1)
        val mock = MockWebServer().apply { dispatcher = object : Dispatcher() {
            // Every answer is a 500 held back until the latch opens, so the activity is destroyed
            // while both requests wait.
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(500).also { answer.await() }
        } }
        GlobalData.apiService = ApiServiceInitializer.init(mock.url("/").toString()).create(Api::class.java)
        (fragment(MapFragment.TAG) as MapFragment).getData()
        (main.supportFragmentManager.fragments.first { it is NearbyFragment } as NearbyFragment).getData()
        waitUntil { mock.requestCount == 2 }
        screen.pause().stop().destroy()
        answer.countDown()
        // Gives the late failures time to come back and be delivered on the main looper.
        repeat(50) { idle(); Thread.sleep(20) }
        Thread.currentThread().uncaughtExceptionHandler = null
        mock.shutdown()
        assertEquals(listOf<Throwable>(), crashes)
    }

    companion object {
        /**
         * Tags under which fragment() finds the history list and the track details.
         */
        const val H = "HistoryFragment"
        const val D = "HistoryDetailsFragment"
    }
}
