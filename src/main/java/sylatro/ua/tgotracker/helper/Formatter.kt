/*
 * Converts dates to and from text in several styles behind one shared format and parse pair. The
 * fixed-pattern variants each wrap their own English-locale SimpleDateFormat through
 * WithFormatter. Relative reuses Time and TimeDate and tags dates from today or yesterday with
 * strings read from a Context. Elapsed treats a millisecond count as a duration and shows it as
 * hours, minutes and seconds.
 */
package sylatro.ua.tgotracker.helper

import android.content.Context
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import sylatro.ua.tgotracker.R

sealed class Formatter {

    abstract fun format(date: java.util.Date): String
    abstract fun parse(source: String): java.util.Date

    private object Pattern {

        const val TIME = "HH:mm"
        const val DATE = "dd MMMM yyyy"
        const val TIME_DATE = "HH:mm, dd MMMM yyyy"

    }

    /**
     * Both directions go through the one DateFormat, so parse input must match its pattern, or
     * DateFormat throws ParseException.
     */
    abstract class WithFormatter(
            private val df: DateFormat
    ) : Formatter() {

        override fun format(date: java.util.Date): String {
            return df.format(date)
        }

        override fun parse(source: String): java.util.Date {
            return df.parse(source)
        }

    }

    object Time : WithFormatter(SimpleDateFormat(Pattern.TIME, Locale.ENGLISH))
    object Date : WithFormatter(SimpleDateFormat(Pattern.DATE, Locale.ENGLISH))
    object TimeDate : WithFormatter(SimpleDateFormat(Pattern.TIME_DATE, Locale.ENGLISH))

    class Relative(context: Context) : Formatter() {

        /**
         * Both labels are read once here, when the object is built, and then reused for every
         * call.
         */
        private val today = context.getString(R.string.today)
        private val yesterday = context.getString(R.string.yesterday)

        override fun format(date: java.util.Date): String {
            // A date from earlier today becomes the Time text, a comma and the today label; any
            // date older than yesterday falls back to the full TimeDate pattern.
            return if (date.isToday()) "${Time.format(date)}, $today"
            else if (date.isYesterday()) "${Time.format(date)}, $yesterday"
            else TimeDate.format(date)
        }

        override fun parse(source: String): java.util.Date {
            // Input must be in the full time-and-date pattern.
            return TimeDate.parse(source)
        }

    }

    object Elapsed : Formatter() {

        private const val SECOND_MILLIS = 1000L
        private const val MINUTE_MILLIS = SECOND_MILLIS * 60
        private const val HOUR_MILLIS = MINUTE_MILLIS * 60
        private const val DAY_MILLIS = HOUR_MILLIS * 24

        private const val TEMPLATE = "%02d:%02d:%02d"

        fun format(millis: Long): String {
            // Negative durations show as 00:00:00.
            if (millis < 0) {
                return String.format(
                        TEMPLATE,
                        0,
                        0,
                        0
                )
            }

            val days = millis / DAY_MILLIS

            val remain0 = millis % DAY_MILLIS
            val hours = remain0 / HOUR_MILLIS

            val remain1 = remain0 % HOUR_MILLIS
            val minutes = remain1 / MINUTE_MILLIS

            val remain2 = remain1 % MINUTE_MILLIS
            val seconds = remain2 / SECOND_MILLIS

            // Days are folded back into hours, so hours can exceed 24. For example, 90061000 ms is
            // 1 day, 1 h, 1 min and 1 s, which gives "25:01:01".
            return String.format(
                    TEMPLATE,
                    if (days > 0) hours + days * 24 else hours,
                    minutes,
                    seconds
            )
        }

        override fun format(date: java.util.Date): String {
            // The Date's epoch milliseconds are taken as the duration.
            return format(date.time)
        }

        override fun parse(source: String): java.util.Date {
            return java.util.Date()
        }

    }

}
