/*
 * Gson request body for stopping tracking: a date plus the timesheetId, sent as a string.
 */
package sylatro.ua.tgotracker.network.request

import com.google.gson.annotations.SerializedName

class StopTracker(@SerializedName("date")
                  var date: String,
                  @SerializedName("timesheetId")
                  var timesheetId: String)
