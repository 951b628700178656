/*
 * Gson body pairing a nullable Int timesheetId with a list of Coordinate values, empty by default.
 */
package sylatro.ua.tgotracker.network.request

import com.google.gson.annotations.SerializedName

data class Track(@SerializedName("timesheetId")
               var timesheetId: Int? = null,
               @SerializedName("coords")
               var coords: ArrayList<Coordinate> = ArrayList())
