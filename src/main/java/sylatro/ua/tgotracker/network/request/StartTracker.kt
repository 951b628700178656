package sylatro.ua.tgotracker.network.request

import com.google.gson.annotations.SerializedName

/**
 * appVersion falls back to this fixed label whenever the caller omits it.
 */
class StartTracker (@SerializedName("date")
                    var date: String,
                    @SerializedName("appVersion")
                    var appVersion: String = "Android Tracker v6.0.7")
