/*
 * Main screen shown after login. It restores the user and API token from memory or storage, then
 * hosts the tracker, nearby and map pages in a tabbed pager with a side drawer. Location updates
 * run between startReceiveLocation and stopReceiveLocation, and onDestroy also stops them. Each
 * GPS fix is written into the Realm tracker whose id is GlobalData.currentTrackerId. A missing
 * permission goes through LocationWizardFragment, onAllow and onRequestPermissionsResult before
 * updates start. Logging out clears user and token and returns to AuthActivity.
 */
package sylatro.ua.tgotracker.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager

import butterknife.ButterKnife
import butterknife.OnClick

import com.google.android.material.tabs.TabLayout
import com.google.gson.internal.bind.util.ISO8601Utils

import io.realm.Realm

import java.util.Date

import sylatro.ua.apiservice.initializer.ApiServiceInitializer
import sylatro.ua.tgotracker.R
import sylatro.ua.tgotracker.adapter.ViewPagerAdapter
import sylatro.ua.tgotracker.fragment.LocationWizardFragment
import sylatro.ua.tgotracker.fragment.MapFragment
import sylatro.ua.tgotracker.fragment.MapTabFragment
import sylatro.ua.tgotracker.fragment.NearbyFragment
import sylatro.ua.tgotracker.fragment.TrackerFragment
import sylatro.ua.tgotracker.helper.GlobalData
import sylatro.ua.tgotracker.helper.PrefManager
import sylatro.ua.tgotracker.model.Coordinate
import sylatro.ua.tgotracker.model.TrackerModel

class MainActivity : AppCompatActivity(), LocationListener, LocationWizardFragment.LocationWizardListened {

    companion object {
        /**
         * Request code matched in onRequestPermissionsResult, so only this request restarts
         * location updates.
         */
        private const val LOCATION_REQUEST = 1
    }

    /**
     * Opened as the activity is constructed; onLocationChanged writes every fix through it.
     */
    private val realm: Realm = Realm.getDefaultInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a user in memory the saved one is restored; with none, the login screen opens.
        val user = GlobalData.user ?: PrefManager.loadUser(this)
        if (user == null) {
            startActivity(Intent(this, AuthActivity::class.java))
            // finish keeps Back from returning to a main screen with no user, and the return skips
            // building the pages.
            finish()
            return
        }
        // Keeps the restored user in memory, so the elvis above takes its first branch next time.
        GlobalData.user = user
        // Later requests carry the token under the Token label; a null token leaves the header as
        // it was.
        user.token?.let { ApiServiceInitializer.setToken("Token", it) }
        // Offset in ms added to each fix's device time in onLocationChanged; it is 0 when the user
        // has none.
        GlobalData.differenceTime = user.serverDifferenceTime ?: 0

        setContentView(R.layout.activity_main)
        ButterKnife.bind(this)
        // Pages are added in a fixed order: tracker 0, nearby 1, map 2. The position check in the
        // listener below depends on it.
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(TrackerFragment.newInstance(), getString(R.string.tab_tracker))
        adapter.addFragment(NearbyFragment.newInstance(), getString(R.string.tab_nearby))
        adapter.addFragment(MapTabFragment.newInstance(), getString(R.string.tab_map))
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = adapter
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
        // The map fetches and draws again whenever its page is selected.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // MapFragment sits in MapTabFragment's child manager under MapFragment.TAG. While
                // either is not yet created, the chain ends in null and nothing is fetched.
                if (position == 2) (supportFragmentManager.fragments.firstOrNull { it is MapTabFragment }
                        ?.childFragmentManager?.findFragmentByTag(MapFragment.TAG) as? MapFragment)?.getData()
            }
        })
    }

    @OnClick(R.id.drawerMenu)
    fun drawerMenu() {
        findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START)
    }

    @OnClick(R.id.privacyPolicy)
    fun privacyPolicy() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))))
    }

    @OnClick(R.id.logout)
    fun logout() {
        // The empty token makes later requests go without a Token header, as ApiServiceTest shows.
        PrefManager.clearUser(this)
        GlobalData.user = null
        GlobalData.mapTarget = ""
        ApiServiceInitializer.setToken("Token", "")
        startActivity(Intent(this, AuthActivity::class.java))
        finish()
    }

    /**
     * GPS updates every locationTrackingInterval ms and smallestDistance m; without the location
     * permission LocationWizardFragment asks for it first.
     */
    fun startReceiveLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The wizard covers the content view and answers through onAllow or onCancel.
            // commitAllowingStateLoss lets it be added even after the state was saved.
            supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, LocationWizardFragment.newInstance().also { it.listener = this })
                    .commitAllowingStateLoss()
            return
        }
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                GlobalData.locationTrackingInterval,
                GlobalData.smallestDistance,
                this
        )
    }

    fun stopReceiveLocation() {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
    }

    /**
     * Removing updates here stops the LocationManager from calling a destroyed activity.
     */
    override fun onDestroy() = super.onDestroy().also { stopReceiveLocation() }

    override fun onLocationChanged(location: Location) {
        // With no tracker of that id, nothing is stored. Example: a fix at device time 1000 ms
        // with differenceTime 500 is stamped as the ISO 8601 UTC time of 1500 ms and carries the
        // tracker's timesheetId.
        realm.executeTransaction {
            val tracker = it.where(TrackerModel::class.java)
                    .equalTo("id", GlobalData.currentTrackerId)
                    .findFirst()
            tracker?.coords?.add(Coordinate(
                    location.accuracy.toDouble(),
                    ISO8601Utils.format(Date(location.time + GlobalData.differenceTime)),
                    location.latitude,
                    location.longitude,
                    tracker.timesheetId
            ))
        }
    }

    override fun onAllow() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_REQUEST)
    }

    /**
     * Declining starts nothing; startReceiveLocation must be called again to ask anew.
     */
    override fun onCancel() {}

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result, as from an interrupted request, makes firstOrNull null, so updates do
        // not start.
        if (requestCode == LOCATION_REQUEST && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            startReceiveLocation()
        }
    }
}
