/*
 * String labels for a tracker's states, from pending through upload.
 */
package sylatro.ua.tgotracker.helper

object TrackerState {
    const val PENDING = "pending"
    const val LAUNCHED = "launched"
    const val NOT_UPLOADED = "not_uploaded"
    const val UPLOADED = "uploaded"
}
