/*
 * Mutable process-wide settings shared by the initializer, the Retrofit builder and the
 * interceptor.
 */
package sylatro.ua.apiservice.util

object GlobalData {

    var baseUrl = ""

    var token = ""

    var tokenLabel = ""

    var timeout: Long = 30

    var isLogEnabled = true
}
