/*
 * One entry of the live data response: a user's name parts, TrackerStatus, latitude and longitude,
 * filled in by Gson.
 */
package sylatro.ua.tgotracker.network.response

import com.google.gson.annotations.SerializedName

class LiveDataUser(@SerializedName("firstName")
                var firstName: String,
                @SerializedName("lastName")
                   var lastName: String,
                @SerializedName("status")
                var status: TrackerStatus,
                @SerializedName("latitude")
                var latitude: Double,
                @SerializedName("longitude")
                var longitude: Double
) {
    /**
     * Rebuilt on each read, so it follows later changes to firstName or lastName, e.g. "A" and "B"
     * give "A B".
     */
    val fullName: String
        get() = "$firstName $lastName"
}
