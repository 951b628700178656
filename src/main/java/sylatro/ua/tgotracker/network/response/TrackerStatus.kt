/*
 * Gson reads the status values "0", "1" and "2" as ACTIVE, INACTIVE and DISCONNECTED; any other
 * value gives null.
 */
package sylatro.ua.tgotracker.network.response

import com.google.gson.annotations.SerializedName

enum class TrackerStatus {
    @SerializedName("0")
    ACTIVE,
    @SerializedName("1")
    INACTIVE,
    @SerializedName("2")
    DISCONNECTED
}
