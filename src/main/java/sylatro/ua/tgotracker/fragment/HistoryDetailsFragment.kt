/*
 * Shows one stored track on a map and lets the user delete it or upload it to the server.
 * onViewCreated loads the TrackerModel whose id is in the arguments and watches it for changes.
 * Once the map is ready, drawMap reads the coordinates on a worker thread with its own Realm,
 * posts a red circle per new point to the UI thread, then places start and end markers and moves
 * the camera. The circles, coordinates and properties fields carry state across redraws so that
 * each point is drawn once and the markers are created once. Upload runs getTimeSheetId when
 * needed, then upload (stop request), then sendTracks, and each step writes its outcome into
 * Realm.
 */
package sylatro.ua.tgotracker.fragment

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat

import butterknife.OnClick

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.internal.bind.util.ISO8601Utils

import io.realm.Realm
import io.realm.RealmChangeListener

import java.util.Date

import sylatro.ua.apiservice.network.ApiException
import sylatro.ua.apiservice.network.RetrofitSubscriber
import sylatro.ua.tgotracker.R
import sylatro.ua.tgotracker.helper.GlobalData
import sylatro.ua.tgotracker.helper.TrackerState
import sylatro.ua.tgotracker.model.TrackerModel
import sylatro.ua.tgotracker.network.request.Coordinate
import sylatro.ua.tgotracker.network.request.StartTracker
import sylatro.ua.tgotracker.network.request.StopTracker
import sylatro.ua.tgotracker.network.request.Track
import sylatro.ua.tgotracker.network.response.Tracker

import kotlinx.android.synthetic.main.fragment_history_datails.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HistoryDetailsFragment : BaseFragment(), OnMapReadyCallback {

    /**
     * Managed object from the fragment's realm, used on the UI thread; null when no row has the
     * requested id.
     */
    private var trackerModel: TrackerModel? = null

    private var googleMap: GoogleMap? = null
    /**
     * Null until the first draw with points has created both markers; later draws only move those
     * markers and the camera.
     */
    private var properties: Properties? = null

    /**
     * Ids of coordinates already handled, so a redraw triggered by a Realm change skips them. An
     * id is recorded even when its position duplicates an earlier one.
     */
    private var circles = hashSetOf<Int>()
    /**
     * Distinct positions in draw order; the first and last entries give the marker positions, and
     * all of them feed the camera bounds.
     */
    private val coordinates = ArrayList<LatLng>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_history_datails, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument bundle makes the query look for id 0.
        trackerModel = realm
                .where(TrackerModel::class.java)
                ?.equalTo("id", arguments?.getInt(TRACK_ID) ?: 0)
                ?.findFirst()

        // Fires on any change to this model, including the state and id writes made during upload.
        // Before the map is ready it does nothing, and onMapReady makes the first draw instead.
        trackerModel?.addChangeListener(object: RealmChangeListener<TrackerModel> {
            override fun onChange(model: TrackerModel) {
                googleMap?.let { drawMap() }
            }
        })

        // MapView needs the host's lifecycle calls forwarded, starting with onCreate; the
        // overrides further down forward the rest.
        mapView.onCreate(savedInstanceState)
        mapView.getMapAsync(this)

        // && binds tighter than ||, so the button shows for NOT_UPLOADED, or for PENDING with at
        // least one coordinate; PENDING with an empty list hides it.
        buttonSync?.visibility = if (trackerModel?.state == TrackerState.NOT_UPLOADED
            || (trackerModel?.state ?: "") == TrackerState.PENDING && trackerModel?.coords?.isNotEmpty() == true)
                View.VISIBLE else View.GONE

        // Hidden again in onPostExecute of the first background draw.
        progressView?.visibility = View.VISIBLE
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        if (googleMap == null) return
        this.googleMap = googleMap
        drawMap()
    }

    private fun drawMap() {
        try {
            val builder = LatLngBounds.Builder()

            // Read before the task starts: true only on redraws after the markers exist, and then
            // the camera follows the newest point.
            val moveCamera = properties != null

            @Suppress("StaticFieldLeak")
            (object : AsyncTask<Void, CircleOptions, String>() {
                override fun doInBackground(vararg params: Void?): String {
                    // Runs on a worker thread, so it opens its own Realm instance and closes it
                    // when done. Objects from the fragment's realm cannot be read off its thread.
                    val workerRealm = Realm.getDefaultInstance()
                    val model = workerRealm
                            ?.where(TrackerModel::class.java)
                            ?.equalTo("id", arguments?.getInt(TRACK_ID) ?: 0)
                            ?.findFirst()
                    // A coordinate with a null latitude or longitude is never added to circles, so
                    // every later redraw checks it again.
                    model?.coords?.forEach { coordinate ->
                        if (!circles.contains(coordinate.id)) {

                            val latitude = coordinate.latitude
                            coordinate.longitude?.let { longitude ->
                                latitude?.let { latitude ->
                                    circles.add(coordinate.id)
                                    val latLng = LatLng(latitude, longitude)
                                    // A second coordinate at an identical position keeps its id in
                                    // circles but adds no circle and no list entry.
                                    if (!coordinates.contains(latLng)) {
                                        // Map objects may only be touched on the UI thread, so the
                                        // circle (10 m radius, red) is posted there, while the
                                        // list is appended right away on the worker.
                                        activity?.runOnUiThread {
                                            val circleOptions = CircleOptions().radius(10.0).strokeWidth(10.0f)
                                                    .strokeColor(Color.RED)
                                                    .center(latLng)
                                                    .fillColor(Color.RED)
                                            googleMap?.addCircle(circleOptions)
                                        }
                                        coordinates.add(latLng)
                                    }
                                }
                            }
                        }

                    }
                    workerRealm?.close()
                    println("coordinates = ${coordinates.size}")
                    // The result string is ignored by onPostExecute.
                    return ""
                }

                override fun onPostExecute(result: String?) {
                    progressView?.visibility = View.GONE
                    try {
                        // First successful draw: fit the camera to all points and create both
                        // markers.
                        if (properties == null) {
                            coordinates.forEach { builder.include(it) }

                            // With no coordinates, build() throws. The catch below then ends this
                            // draw before any marker is added and before properties is set.
                            val bounds = builder.build()
                            // Both markers start at 0,0 with the location drawable as icon, or the
                            // default pin if it cannot be loaded; they are moved to real positions
                            // below.
                            val firstMarker = googleMap?.addDefaultMarker()
                            val lastMarker = googleMap?.addDefaultMarker()
                            // The bounds update is deferred until the map has loaded, since a
                            // bounds camera update needs the map's laid-out size.
                            googleMap?.setOnMapLoadedCallback {
                                googleMap?.let { it.animateCamera(bounds.run {
                                    // Example: a single point gives a diagonal of 0 m, below
                                    // MINIMUM_DISTANCE (300 m), so the camera centers on it at
                                    // zoom 17; a wider track is fitted with 50 px padding.
                                    if (areTooSmall(MINIMUM_DISTANCE)) CameraUpdateFactory.newLatLngZoom(center, ZOOM)
                                    else CameraUpdateFactory.newLatLngBounds(bounds, 50)
                                }) }
                            }

                            // If the map was null, properties stays null and the next draw takes
                            // this path again.
                            if (firstMarker != null && lastMarker != null)
                                properties = Properties(firstMarker, lastMarker)
                        }
                        val lastLocation = coordinates.lastOrNull()
                        properties?.run {
                            firstMarker.position = coordinates.firstOrNull()
                            lastMarker.position = lastLocation
                            // With one point both markers would share a position, so only the
                            // start marker is shown.
                            lastMarker.isVisible = coordinates.size > 1
                        }
                        if (moveCamera) googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(lastLocation, ZOOM))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }).execute()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @OnClick(R.id.buttonDelete)
    fun deleteAll() {
        // Asks for confirmation; on Delete the coordinates and the model are removed in one
        // transaction and the screen is closed.
        MaterialAlertDialogBuilder(context!!)
                .setMessage(R.string.message_delete)
                .setNegativeButton(R.string.cancel_title, null)
                .setPositiveButton(R.string.delete) { _, _ ->
                    realm.beginTransaction()
                    try {
                        // Coordinates are deleted explicitly before the model, because removing an
                        // object in Realm does not remove objects its list links to. A failure
                        // here is printed and the transaction is still committed.
                        trackerModel?.coords?.deleteAllFromRealm()
                        trackerModel?.deleteFromRealm()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    realm.commitTransaction()

                    backButton()
                }.show()
    }

    @OnClick(R.id.buttonBack)
    fun backButton() {
        activity?.supportFragmentManager?.popBackStack()
    }

    /**
     * The lifecycle overrides below forward each event to the MapView after the fragment's own
     * handling.
     */
    override fun onPause() = super.onPause().also { mapView.onPause() }

    override fun onResume() = super.onResume().also { mapView.onResume() }

    override fun onStart() = super.onStart().also { mapView.onStart() }

    override fun onStop() = super.onStop().also { mapView.onStop() }

    override fun onDestroyView() = super.onDestroyView().also { mapView?.onDestroy() }

    override fun onLowMemory() = super.onLowMemory().also { mapView?.onLowMemory() }

    private fun Resources.drawable(@DrawableRes id: Int) = ResourcesCompat.getDrawable(this, id, null)

    /**
     * Renders the drawable into an ARGB bitmap at its intrinsic size, because marker icons are
     * built from bitmaps.
     */
    private fun Drawable.toBitmapDescriptor(): BitmapDescriptor {
        val bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        setBounds(0, 0, canvas.width, canvas.height)
        draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    private fun GoogleMap.addDefaultMarker() = addMarker(
            MarkerOptions()
                    .position(LatLng(0.0, 0.0))
                    .icon(resources.drawable(R.drawable.svg_location)?.toBitmapDescriptor() ?: BitmapDescriptorFactory.defaultMarker())
    )

    /**
     * Measures the southwest-to-northeast diagonal in meters; Location.distanceBetween writes it
     * into results[0].
     */
    private fun LatLngBounds.areTooSmall(distanceInMeters: Int): Boolean {
        val results = FloatArray(1)
        Location.distanceBetween(southwest.latitude, southwest.longitude, northeast.latitude, northeast.longitude, results)
        return results[0] < distanceInMeters
    }

    //*****************************************
    //  Here will start uploading
    //*****************************************

    @OnClick(R.id.buttonSync)
    fun buttonSync() {
        // The elvis operator binds tighter than !=, so this reads as (timesheetId ?: 0) != 0: a
        // stored nonzero id goes straight to upload, while a null or zero id first requests one.
        if ((trackerModel?.timesheetId != null && trackerModel?.timesheetId ?: 0 != 0)) {
            upload()
        } else getTimeSheetId()
    }

    private fun getTimeSheetId() {
        // The start time is the current time shifted by GlobalData.differenceTime, formatted as
        // ISO 8601.
        GlobalData.apiService
                ?.startTracker(StartTracker(ISO8601Utils.format(Date(Date().time + GlobalData.differenceTime))))
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.unsubscribeOn(Schedulers.io())
                ?.subscribe(object : RetrofitSubscriber<Tracker>() {
                    // Stores the new id on the model and on every coordinate in one transaction,
                    // then uploads with false so that a failing stop does not request yet another
                    // id.
                    override fun onNext(response: Tracker) {
                        realm.beginTransaction()
                        trackerModel?.timesheetId = response.timesheetId
                        trackerModel?.coords?.forEach {
                            it.timesheetId = response.timesheetId
                        }
                        realm.commitTransaction()
                        upload(false)
                    }

                    override fun apiException(apiException: ApiException) {
                        context?.let { Toast.makeText(it, apiException.message, Toast.LENGTH_LONG).show() }
                    }
                })
    }

    /**
     * isNeedReceiveTimeSheetId is false when the id was just requested, so a failing Stop asks
     * for a fresh id at most once and the two requests cannot call each other in a loop.
     */
    private fun upload(isNeedReceiveTimeSheetId: Boolean = true) {
        // StopTracker is built only when a timesheet id exists; its end time is ended shifted by
        // the same offset as the start time. With no id, nothing is sent.
        val stopTracker = trackerModel?.timesheetId
                ?.toString()
                ?.let { StopTracker(ISO8601Utils.format(trackerModel?.ended?.time?.let { time -> Date(time + GlobalData.differenceTime) }), it) }

        stopTracker?.let {
            GlobalData.apiService
                    ?.stopTracker(it)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.unsubscribeOn(Schedulers.io())
                    ?.subscribe(object : RetrofitSubscriber<Any>() {
                        // The points are sent only after the stop request succeeds.
                        override fun onNext(response: Any) = sendTracks()
                        // A failed stop marks the model and all its coordinates NOT_UPLOADED,
                        // which keeps the sync button available on the next visit.
                        override fun onError(e: Throwable) {
                            super.onError(e)

                            realm.beginTransaction()
                            trackerModel?.state = TrackerState.NOT_UPLOADED
                            trackerModel?.coords?.forEach { it.state = TrackerState.NOT_UPLOADED }
                            realm.commitTransaction()
                        }
                        // An API error requests a fresh timesheet id once, which runs upload() again.
                        override fun apiException(apiException: ApiException) {
                            if (isNeedReceiveTimeSheetId) getTimeSheetId()
                        }
                    })
        }
    }

    /**
     * Sends one Track holding the timesheet id and only the coordinates not yet marked UPLOADED.
     */
    private fun sendTracks() {
        trackerModel?.run {
            val track = Track().apply {
                // this@run is needed because Track has its own timesheetId and coords, which the
                // unqualified names inside apply refer to.
                timesheetId = this@run.timesheetId
                this@run.coords?.forEach {
                    if (TrackerState.UPLOADED != it.state)
                        coords?.add(Coordinate(it.accuracy, it.date, it.latitude, it.longitude))
                }
            }
            GlobalData.apiService
                    ?.track(track)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.unsubscribeOn(Schedulers.io())
                    ?.subscribe(object : RetrofitSubscriber<Any>() {
                        // Success marks the model and every coordinate UPLOADED, which also
                        // triggers a redraw through the change listener, and hides the sync
                        // button.
                        override fun onNext(response: Any) {
                            realm.beginTransaction()
                            trackerModel?.state = TrackerState.UPLOADED
                            trackerModel?.coords?.forEach { it.state = TrackerState.UPLOADED}
                            realm.commitTransaction()

                            buttonSync?.visibility = View.GONE
                        }
                        // Failure marks everything NOT_UPLOADED; if that Realm write throws, its
                        // message is shown in a toast.
                        override fun onError(e: Throwable) {
                            e.printStackTrace()
                            try {
                                realm.beginTransaction()
                                trackerModel?.state = TrackerState.NOT_UPLOADED
                                trackerModel?.coords?.forEach { it.state = TrackerState.NOT_UPLOADED}
                                realm.commitTransaction()
                            } catch (e: Exception) {
                                Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()
                                e.printStackTrace()
                            }
                        }
                    })
        }
    }

    /**
     * Holds the start and end markers created by the first draw.
     */
    private class Properties(val firstMarker: Marker, val lastMarker: Marker)

    companion object {

        const val TAG = "HistoryDetailsFragment"
        /**
         * Diagonal in meters below which the camera zooms to a fixed level instead of fitting the
         * bounds.
         */
        private const val MINIMUM_DISTANCE = 300
        private const val ZOOM = 17f

        /**
         * The track id travels in the arguments bundle, so a recreated fragment can still find its
         * model.
         */
        fun newInstance(trackId: Int) = HistoryDetailsFragment().apply {
            arguments = Bundle(1).apply { putInt(TRACK_ID, trackId) }
        }
    }
}
