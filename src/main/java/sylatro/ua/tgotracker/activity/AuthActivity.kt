/*
 * Shows the login screen with the app version and checks that the username and password are
 * filled, then logs in with an HTTP Basic header built from them. On success it works out how far
 * the server clock is from the phone clock, swaps the stored auth header for the returned token,
 * saves the user and opens the main screen. API errors are shown as a toast.
 */
package sylatro.ua.tgotracker.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import butterknife.ButterKnife
import butterknife.OnClick

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.internal.bind.util.ISO8601Utils

import java.text.ParsePosition
import java.util.Date

import sylatro.ua.apiservice.initializer.ApiServiceInitializer
import sylatro.ua.apiservice.network.ApiException
import sylatro.ua.apiservice.network.RetrofitSubscriber
import sylatro.ua.tgotracker.BuildConfig
import sylatro.ua.tgotracker.R
import sylatro.ua.tgotracker.helper.GlobalData
import sylatro.ua.tgotracker.helper.PrefManager
import sylatro.ua.tgotracker.network.response.User

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class AuthActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        ButterKnife.bind(this)
        val textVersion = findViewById<TextView>(R.id.textVersion)
        textVersion.text = getString(R.string.format_version_s, "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})")
    }

    @OnClick(R.id.buttonLogin)
    fun buttonLogin() {
        val username = findViewById<TextInputEditText>(R.id.username)
        val password = findViewById<TextInputEditText>(R.id.password)

        // Only the first empty field gets an error, and no request is sent.
        if (username?.text?.isEmpty() == true) {
            val editUsername = findViewById<TextInputLayout>(R.id.editUsername)
            editUsername.error = getString(R.string.field_empty)
            return
        }

        if (password?.text?.isEmpty() == true) {
            val editPassword = findViewById<TextInputLayout>(R.id.editPassword)
            editPassword.error = getString(R.string.field_empty)
            return
        }

        // The header is stored before the call so that the interceptor attaches it as
        // Authorization. For example, user a with password b gives Basic YTpi.
        ApiServiceInitializer.setToken("Authorization", "Basic ${Base64Encoder()
                .encode("${username?.text?.toString()}:${password?.text?.toString()}")}")

        // If apiService is null, the whole chain is skipped silently. Otherwise the request runs
        // on the io scheduler and results arrive on the main thread.
        GlobalData.apiService
                ?.login()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.unsubscribeOn(Schedulers.io())
                ?.subscribe(object : RetrofitSubscriber<User>() {
                    override fun onNext(response: User) {
                        if (response.status?.serverTime != null) {
                            // Formatting and then parsing drops the milliseconds, so the phone
                            // time has whole-second precision like the server string.
                            val phoneTime = ISO8601Utils.parse(ISO8601Utils.format(Date()), ParsePosition(0))
                            val serverTime = ISO8601Utils.parse(response.status?.serverTime!!,
                                    ParsePosition(0))
                            // Both branches give server minus phone in milliseconds. A phone at
                            // 10:00:05 and a server at 10:00:00 give -5000; the reverse gives
                            // 5000.
                            if (phoneTime.time > (serverTime?.time ?: Date().time)) {
                                response.serverDifferenceTime = (phoneTime.time - (serverTime?.time ?: Date().time)) * -1
                            } else {
                                response.serverDifferenceTime = serverTime?.let { it.time - phoneTime.time }
                            }
                        }

                        // From here on, requests carry the returned token under the header name
                        // Token instead of Authorization.
                        response.token?.let { ApiServiceInitializer.setToken("Token", it) }

                        // A missing difference, for example when the response has no server time,
                        // is stored as zero.
                        GlobalData.differenceTime = response.serverDifferenceTime ?: 0

                        PrefManager.saveUser(this@AuthActivity, response)
                        GlobalData.user = response
                        startActivity(Intent(this@AuthActivity, MainActivity::class.java))
                        finish()
                    }

                    override fun apiException(apiException: ApiException) {
                        Toast.makeText(this@AuthActivity, apiException.message, Toast.LENGTH_LONG).show()
                    }
                })
    }
}
