/*
 * Response part holding the server's time as an unparsed, nullable string.
 */
package sylatro.ua.tgotracker.network.response

import com.google.gson.annotations.SerializedName

data class Status(@SerializedName("serverTime")
                  var serverTime: String?)
