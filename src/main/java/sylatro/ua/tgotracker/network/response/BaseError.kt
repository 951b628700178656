package sylatro.ua.tgotracker.network.response

import com.google.gson.annotations.SerializedName

/**
 * Error body of Start; data is the tracker the server already has launched.
 */
class BaseError(@SerializedName("message")
                var message: String? = null,
                @SerializedName("data")
                var data: Tracker? = null)
