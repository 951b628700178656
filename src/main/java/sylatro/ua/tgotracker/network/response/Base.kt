/*
 * Response wrapper whose liveData JSON array Gson maps to LiveDataUser entries.
 */
package sylatro.ua.tgotracker.network.response

import com.google.gson.annotations.SerializedName

class Base(@SerializedName("liveData")
           var liveData: ArrayList<LiveDataUser>)
