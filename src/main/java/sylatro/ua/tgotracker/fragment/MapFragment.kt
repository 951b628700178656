/*
 * Shows each tracked person as a marker on a MapView and moves the camera to one of them.
 * onViewCreated starts the MapView and asks for the map; once it is ready, onMapReady stores it
 * and getData fetches the live list. The list is cached in GlobalData.liveDataUsers and passed to
 * show. show draws one marker per person, with a pin and snippet chosen by tracker status, adds a
 * flagged marker for the signed-in user, then centres on the person named by GlobalData.mapTarget
 * or else on that user. The fragment's lifecycle calls are forwarded to the MapView so it can run.
 */
package sylatro.ua.tgotracker.fragment

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions

import sylatro.ua.apiservice.network.ApiException
import sylatro.ua.apiservice.network.RetrofitSubscriber
import sylatro.ua.tgotracker.R
import sylatro.ua.tgotracker.adapter.InfoWindowAdapter
import sylatro.ua.tgotracker.helper.GlobalData
import sylatro.ua.tgotracker.network.response.Base
import sylatro.ua.tgotracker.network.response.LiveDataUser
import sylatro.ua.tgotracker.network.response.TrackerStatus

import kotlinx.android.synthetic.main.fragment_map.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MapFragment : BaseFragment(), OnMapReadyCallback {
    private lateinit var adapter: InfoWindowAdapter

    /**
     * Null until onMapReady stores a map; show does nothing while it is null.
     */
    private var googleMap: GoogleMap? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is made here but attached to the map only in onMapReady.
        adapter = InfoWindowAdapter(layoutInflater)
        // The MapView needs onCreate with the saved state before getMapAsync; onDestroyView pairs
        // it with onDestroy.
        mapView.onCreate(savedInstanceState)
        mapView.getMapAsync(this)

        // Draws the list cached by an earlier fetch at once if a map is already held; otherwise
        // show returns and the markers come from the fetch that onMapReady starts.
        show(
            liveDataUsers = GlobalData.liveDataUsers,
            self = GlobalData.liveDataUsers.orEmpty().firstOrNull { it.fullName == GlobalData.user?.fullName }
        )
    }

    fun getData() {
        // With no api service set, the safe calls skip the request entirely. The request runs on
        // the io scheduler and its result is handled on the main thread, where the map and Toast
        // may be touched. The subscription is kept in the base fragment's subscriptions.
        GlobalData.apiService?.liveDataAsync()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.unsubscribeOn(Schedulers.io())
            ?.subscribe(object : RetrofitSubscriber<Base>() {
                override fun apiException(apiException: ApiException) {
                    Toast.makeText(context, apiException.message, Toast.LENGTH_LONG).show()
                }

                override fun onNext(response: Base) {
                    // Caches the fresh list so the next onViewCreated can draw it before a new
                    // fetch completes.
                    GlobalData.liveDataUsers = response.liveData

                    show(
                        liveDataUsers = GlobalData.liveDataUsers,
                        self = GlobalData.liveDataUsers.orEmpty().firstOrNull { it.fullName == GlobalData.user?.getFullName }
                    )
                }
            })
            ?.let { subscriptions.add(it) }

    }

    override fun onMapReady(map: GoogleMap?) {
        // A null map leaves googleMap unset, so show keeps returning early.
        map ?: return
        googleMap = map

        // The response reaches onNext through the main-thread scheduler, so it arrives after this
        // method returns, when the info window adapter below is already set.
        getData()
        googleMap?.setInfoWindowAdapter(adapter)
    }

    private fun show(liveDataUsers: List<LiveDataUser>?, self: LiveDataUser?) {
        if (googleMap == null) {
            return
        }

        // mapTarget holds a full name, and the camera goes to the last listed person with exactly
        // that name. For example, with mapTarget "B" and people A and B, posTarget becomes B's
        // position; with no match it falls back to the user's own position below.
        val target = GlobalData.mapTarget
        var posTarget: LatLng? = null

        liveDataUsers.orEmpty().forEach { liveDataUser ->
            val position = LatLng(liveDataUser.latitude, liveDataUser.longitude)
            googleMap?.addMarker(
                MarkerOptions()
                    .position(position)
                    .title(liveDataUser.fullName)
                    .snippet(liveDataUser.toSnippet())
                    .icon(
                        resources.drawable(liveDataUser.pinResource())
                            ?.toBitmapDescriptor(),
                    )
            )
            if (target == liveDataUser.fullName) {
                posTarget = position
            }
        }

        // The signed-in user gets an extra marker whose snippet carries the self flag, so
        // InfoWindowAdapter can tell it apart.
        if (self != null) {
            val position = LatLng(self.latitude, self.longitude)
            googleMap?.addMarker(
                MarkerOptions()
                    .position(position)
                    .title(self.fullName)
                    // the trailing "*" marks the current user's own marker
                    .snippet(self.toSnippet() + InfoWindowAdapter.SELF)
                    .icon(
                        resources.drawable(self.pinResource())
                            ?.toBitmapDescriptor(),
                    )
            )
            // A matching name wins, and the user's own position is used only when no listed name
            // matched.
            if (posTarget == null) {
                posTarget = position
            }
        }

        // posTarget is a var captured by the forEach lambda, so Kotlin cannot smart-cast it and
        // the !! is needed. With no match and no self, the camera stays where it is.
        if (posTarget != null) {
            animateCameraTo(posTarget!!)
        }
    }

    private fun animateCameraTo(position: LatLng) {
        // Fixed zoom 14 around the chosen point, reached by an animated move rather than a jump.
        val update: CameraUpdate = CameraUpdateFactory.newCameraPosition(
            CameraPosition.Builder()
                .target(position)
                .zoom(14f)
                .build()
        )

        googleMap?.animateCamera(update)
    }

    /**
     * The when has no else branch, so it compiles only while each TrackerStatus value has a
     * branch. A new status needs one here and in toSnippet.
     */
    private fun LiveDataUser.pinResource() = when (status) {
        TrackerStatus.ACTIVE -> R.drawable.svg_location_active
        TrackerStatus.INACTIVE -> R.drawable.svg_location_inactive
        TrackerStatus.DISCONNECTED -> R.drawable.svg_location_disconnected
    }

    /**
     * The snippet is a status constant from InfoWindowAdapter, which reads it back for the info
     * window; the self marker appends InfoWindowAdapter.SELF to it.
     */
    private fun LiveDataUser.toSnippet() = when (status) {
        TrackerStatus.ACTIVE -> InfoWindowAdapter.ACTIVE
        TrackerStatus.INACTIVE -> InfoWindowAdapter.INACTIVE
        TrackerStatus.DISCONNECTED -> InfoWindowAdapter.DISCONNECTED
    }

    /**
     * No theme is passed, so theme attributes used by the drawable are not resolved.
     */
    private fun Resources.drawable(resId: Int) =
        ResourcesCompat.getDrawable(this, resId, null)

    /**
     * Marker icons must be bitmaps, so the drawable is rasterised at its intrinsic size.
     * Bitmap.createBitmap rejects a width or height of zero or less, so the drawable must report
     * an intrinsic size.
     */
    private fun Drawable.toBitmapDescriptor(): BitmapDescriptor {
        val bitmap =
            Bitmap.createBitmap(this.intrinsicWidth, this.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // A drawable paints only inside its bounds, which start empty, so they are set to the
        // whole canvas before draw.
        this.setBounds(0, 0, canvas.width, canvas.height)
        this.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    private fun areTooSmall(latLngBounds: LatLngBounds, distanceInMeters: Int): Boolean {
        val result = FloatArray(1)
        android.location.Location.distanceBetween(
            latLngBounds.southwest.latitude,
            latLngBounds.southwest.longitude,
            latLngBounds.northeast.latitude,
            latLngBounds.northeast.longitude,
            result
        )
        return result[0] < distanceInMeters
    }

    override fun onPause() {
        super.onPause()
        // The MapView has to receive each lifecycle callback to manage its map.
        mapView.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The synthetic view lookup can give null once the view is gone, hence the safe call.
        mapView?.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    companion object {
        const val TAG = "MapFragment"

        fun newInstance(): MapFragment {
            return MapFragment()
        }
    }
}
