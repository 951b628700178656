/*
 * Counts up from a given epoch start time and sends an HH:MM:SS string to the listener once a
 * second. On each tick it also stamps the current tracker's ended time in Realm. startTimer does
 * nothing while a timer exists, and stopTimer clears the timer so a later start can run.
 */
package sylatro.ua.tgotracker.helper

import android.os.CountDownTimer
import com.google.gson.internal.bind.util.ISO8601Utils
import io.realm.Realm
import java.text.ParsePosition
import java.util.Date
import java.util.concurrent.TimeUnit
import sylatro.ua.tgotracker.model.TrackerModel

object Timer {

    interface OnTimerTick {
        fun timerTick(tick: String)
    }

    var timerTickListener: OnTimerTick? = null

    private var timer: CountDownTimer? = null

    fun startTimer(startMillis: Long) {

        if (timer != null) {
            return
        }

        // A Long.MAX_VALUE duration makes the countdown run for practical purposes without end, so
        // only stopTimer halts it.
        timer = object : CountDownTimer(Long.MAX_VALUE, 1000) {
            // Opened on the thread that calls startTimer and reused for every tick's transaction.
            private val realm = Realm.getDefaultInstance()
            override fun onFinish() {
                timer = null
                timerTickListener?.timerTick("00:00:00")
            }

            override fun onTick(millisUntilFinished: Long) {

                // The ISO 8601 round trip drops the current time's milliseconds, so elapsed time
                // is measured from a whole-second now.
                val date = ISO8601Utils.parse(
                    ISO8601Utils.format(
                        Date()
                    ), ParsePosition(0)
                )

                // Elapsed milliseconds since startMillis, an epoch time in milliseconds.
                val elapsedMillis = date.time - startMillis

                val hours = TimeUnit.MILLISECONDS.toHours(elapsedMillis).toString()
                val minutes = (((elapsedMillis / (1000 * 60)) % 60)).toString()
                val seconds = (((elapsedMillis / 1000) % 60)).toString()

                // Each part is padded to two characters: hours "7" becomes "07" and "12" stays
                // "12".
                val showHours0 = if (hours.length == 1) "0" else hours.substring(0, 1)
                val showHours1 = if (hours.length == 1) hours.substring(0, 1) else hours.substring(
                    1,
                    2
                )
                val showMinutes0 = if (minutes.length == 1) "0" else minutes.substring(0, 1)
                val showMinutes1 = if (minutes.length == 1) minutes.substring(0, 1) else minutes.substring(
                    1,
                    2
                )
                val showSeconds0 = if (seconds.length == 1) "0" else seconds.substring(0, 1)
                val showSeconds1 = if (seconds.length == 1) seconds.substring(0, 1) else seconds.substring(
                    1,
                    2
                )

                timerTickListener?.timerTick("$showHours0$showHours1:$showMinutes0$showMinutes1:$showSeconds0$showSeconds1")

                try {
                    // Sets ended to now on the tracker whose id matches
                    // GlobalData.currentTrackerId. If no tracker matches, nothing changes.
                    realm?.executeTransaction {
                        val tracker = it.where(TrackerModel::class.java)
                            .equalTo("id", GlobalData.currentTrackerId)
                            .findFirst()

                        tracker?.ended = Date()
                    }
                } catch (e: Exception) {
                    // A failed write is only printed, and the timer keeps ticking.
                    e.printStackTrace()
                }
            }
        }
        timer?.start()
    }

    fun stopTimer() {
        timer?.cancel()
        timer = null
        timerTickListener?.timerTick("00:00:00")
    }
}
