/*
 * Stores one location fix as a Realm object that Gson can also read or write under the annotated
 * JSON keys.
 */
package sylatro.ua.tgotracker.model

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.Random

import sylatro.ua.tgotracker.helper.TrackerState

/**
 * Every parameter has a default, so Realm gets the no-argument constructor it needs; each new
 * instance draws a random Int id, and state starts as TrackerState.NOT_UPLOADED.
 */
open class Coordinate(
        @SerializedName("accuracy")
        var accuracy: Double? = null,
        @SerializedName("date")
        var date: String? = null,
        @SerializedName("latitude")
        var latitude: Double? = null,
        @SerializedName("longitude")
        var longitude: Double? = null,
        @SerializedName("timesheetId")
        var timesheetId: Int? = null,
        @PrimaryKey
        var id: Int = Random().nextInt(),
        var state: String? = TrackerState.NOT_UPLOADED): RealmObject()
