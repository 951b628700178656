@file:JvmName("FormatterKt")

package sylatro.ua.tgotracker.helper

import java.util.Calendar
import java.util.Date

/**
 * One Calendar shared by every call, with the default time zone and locale.
 */
private val calendar: Calendar by lazy {
    Calendar.getInstance()
}

/**
 * Counts local calendar days, across years too; past days give positive values.
 */
val Date.daysFromToday
    get() = run {
        calendar.timeInMillis = System.currentTimeMillis()
        val today = calendar.localDay

        calendar.timeInMillis = time
        (today - calendar.localDay).toInt()
    }

/**
 * Days since the epoch in the calendar's time zone.
 */
private val Calendar.localDay
    get() = (timeInMillis + timeZone.getOffset(timeInMillis)) / (24 * 60 * 60 * 1000L)

fun Date.isToday() = daysFromToday == 0
fun Date.isYesterday() = daysFromToday == 1
