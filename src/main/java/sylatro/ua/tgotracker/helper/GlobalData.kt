/*
 * Process-wide mutable state shared across the app, such as tracking intervals, the signed-in
 * user, the API handle, and the tracker id that Timer reads.
 */
package sylatro.ua.tgotracker.helper

import java.util.ArrayList
import sylatro.ua.tgotracker.network.Api
import sylatro.ua.tgotracker.network.response.LiveDataUser
import sylatro.ua.tgotracker.network.response.User

object GlobalData {
    var uploadingInterval = 5000L
    var locationTrackingInterval = uploadingInterval / 2
    var smallestDistance = 20f

    var user: User? = null
    var apiService: Api? = null
    var mapTarget: String? = ""
    var currentTrackerId: Int? = 0
    var differenceTime: Long = 0
    var liveDataUsers: ArrayList<LiveDataUser> = arrayListOf()
}
