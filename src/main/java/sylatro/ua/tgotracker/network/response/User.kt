/*
 * Response holding a token, name parts, a server-sent fullName, email, a nested Status and
 * serverDifferenceTime, all nullable and defaulting to null.
 */
package sylatro.ua.tgotracker.network.response

import com.google.gson.annotations.SerializedName

data class User(@SerializedName("token")
                var token: String? = null,
                @SerializedName("firstName")
                var firstName: String? = null,
                @SerializedName("lastName")
                var lastName: String? = null,
                @SerializedName("fullName")
                var fullName: String? = null,
                @SerializedName("email")
                var email: String? = null,
                @SerializedName("status")
                var status: Status? = null,
                @SerializedName("serverDifferenceTime")
                var serverDifferenceTime: Long? = null) {
    /**
     * Joins firstName and lastName on each read, apart from the fullName field; a null part prints
     * as "null", e.g. "A" with no lastName gives "A null".
     */
    val getFullName: String
        get() = "$firstName $lastName"
}
