/*
 * Gson request body for starting tracking, holding a date and an appVersion that defaults to
 * "Android Tracker v" plus the build's VERSION_NAME.
 */
package sylatro.ua.tgotracker.network.request

import com.google.gson.annotations.SerializedName

import sylatro.ua.tgotracker.BuildConfig

class StartTracker (@SerializedName("date")
                    var date: String,
                    @SerializedName("appVersion")
                    var appVersion: String = "Android Tracker v${BuildConfig.VERSION_NAME}")
