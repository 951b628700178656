/*
 * Persists one tracking session in Realm: its timesheet, start and end times, upload state and the
 * Coordinate fixes recorded for it.
 */
package sylatro.ua.tgotracker.model

import com.google.gson.annotations.SerializedName

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.Date
import java.util.Random

import sylatro.ua.tgotracker.helper.TrackerState

/**
 * coords starts as an empty RealmList rather than null; id is random per instance and state starts
 * as TrackerState.NOT_UPLOADED.
 */
open class TrackerModel(
        @SerializedName("timesheetId")
        var timesheetId: Int? = null,
        var started: Date? = null,
        var ended: Date? = null,
        var state: String? = TrackerState.NOT_UPLOADED,
        @SerializedName("coords")
        var coords: RealmList<Coordinate> = RealmList(),
        @PrimaryKey
        var id: Int = Random().nextInt()): RealmObject()
