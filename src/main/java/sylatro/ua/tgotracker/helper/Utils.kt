/*
 * Reports whether the GPS provider is on; a context without a LocationManager counts as off.
 */
package sylatro.ua.tgotracker.helper

import android.content.Context
import android.location.LocationManager

object Utils {

    /**
     * Whether the GPS provider is switched on.
     */
    fun checkLocationGpsEnabled(context: Context): Boolean =
            (context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager)
                    ?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true
}
