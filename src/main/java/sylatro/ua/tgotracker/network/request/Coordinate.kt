package sylatro.ua.tgotracker.network.request

import com.google.gson.annotations.SerializedName

/**
 * One point sent in Track, under the same JSON names as model.Coordinate.
 */
class Coordinate(@SerializedName("accuracy")
                 var accuracy: Double?,
                 @SerializedName("date")
                 var date: String?,
                 @SerializedName("latitude")
                 var latitude: Double?,
                 @SerializedName("longitude")
                 var longitude: Double?)
