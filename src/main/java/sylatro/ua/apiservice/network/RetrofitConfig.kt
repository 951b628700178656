/*
 * Builds a Retrofit instance from the values in GlobalData. It uses an OkHttp client whose
 * connect, write and read timeouts all take GlobalData.timeout in seconds, an interceptor that
 * adds the stored token header, and request logging when that is enabled. The getter reads
 * GlobalData on every access, so each read returns a new instance, and the settings must be set
 * before it is read.
 */
package sylatro.ua.apiservice.network

import android.text.TextUtils

import java.io.IOException
import java.util.concurrent.TimeUnit

import sylatro.ua.apiservice.util.GlobalData

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitConfig {

    val adapter: Retrofit
        get() {
            val builder = OkHttpClient.Builder()
                    .connectTimeout(GlobalData.timeout, TimeUnit.SECONDS)
                    .writeTimeout(GlobalData.timeout, TimeUnit.SECONDS)
                    .readTimeout(GlobalData.timeout, TimeUnit.SECONDS)
                    .addInterceptor(AuthInterceptor())

            // BASIC level logs request and response lines only; headers and bodies carry the
            // credentials and the token, so they stay out of the logs.
            if (GlobalData.isLogEnabled) {
                val loggingInterceptor = HttpLoggingInterceptor()
                loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
                builder.addInterceptor(loggingInterceptor)
            }

            // baseUrl() throws IllegalArgumentException for a string that OkHttp cannot parse as
            // an HTTP URL.
            return Retrofit.Builder()
                    .baseUrl(GlobalData.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(builder.build())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
        }

    private class AuthInterceptor : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {

            val token = GlobalData.token
            val original = chain.request()

            // Request customization: add request headers
            val requestBuilder: Request.Builder
            // The token is read on every request, so a token stored after the client was built
            // still applies. An empty token sends the request unchanged.
            if (!TextUtils.isEmpty(token)) {
                // header() replaces any existing header with the same name rather than adding a
                // second one.
                requestBuilder = original.newBuilder()
                        .header(GlobalData.tokenLabel, token)
                        .method(original.method(), original.body())

                val request = requestBuilder.build()
                return chain.proceed(request)
            } else {
                return chain.proceed(original)
            }
        }
    }

}
