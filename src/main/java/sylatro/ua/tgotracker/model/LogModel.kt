/*
 * Persists one log line in Realm with its creation time.
 */
package sylatro.ua.tgotracker.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.Date
import java.util.Random

/**
 * date defaults to construction time; id is a random Int.
 */
open class LogModel(var log: String? = null,
                    @PrimaryKey
                    var id: Int = Random().nextInt(),
                    var date: Date = Date()): RealmObject()
