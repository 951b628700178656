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
 * Compares day-of-year numbers only; past days in the current year give positive values.
 */
val Date.daysFromToday
    get() = run {
        calendar.timeInMillis = System.currentTimeMillis()
        val today = calendar.get(Calendar.DAY_OF_YEAR)

        calendar.timeInMillis = time
        today - calendar.get(Calendar.DAY_OF_YEAR)
    }

fun Date.isToday() = daysFromToday == 0
fun Date.isYesterday() = daysFromToday == 1
