/*
 * Encodes a string's UTF-8 bytes as Base64 on a single line, with no line breaks.
 */
package sylatro.ua.tgotracker.activity

import android.util.Base64

class Base64Encoder {
    fun encode(value: String): String {
        val bytes = value.toByteArray(Charsets.UTF_8)
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }
}
