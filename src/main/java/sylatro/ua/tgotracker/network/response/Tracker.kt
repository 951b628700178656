/*
 * Response for a tracking session with timesheetId, date and startDate, all nullable and
 * defaulting to null, so JSON keys that are absent stay null.
 */
package sylatro.ua.tgotracker.network.response

import com.google.gson.annotations.SerializedName

data class Tracker(@SerializedName("timesheetId")
                   var timesheetId: Int? = null,
                   @SerializedName("date")
                   var date: String? = null,
                   @SerializedName("startDate")
                   var startDate: String? = null)
