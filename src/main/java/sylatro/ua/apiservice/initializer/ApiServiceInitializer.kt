/*
 * Checks that the base URL is present and valid, stores it with the logging flag and timeout in
 * the shared GlobalData object, and returns a Retrofit instance built from those values. setToken
 * stores the header name and value that the request interceptor adds later.
 */
package sylatro.ua.apiservice.initializer

import android.webkit.URLUtil

import sylatro.ua.apiservice.exception.InitException
import sylatro.ua.apiservice.network.RetrofitConfig
import sylatro.ua.apiservice.util.GlobalData

import retrofit2.Retrofit

object ApiServiceInitializer {
    @Throws(InitException::class)
    fun init(baseUrl: String? = null, isLogEnabled: Boolean = true, timeout: Long = 30): Retrofit {
        if (baseUrl.isNullOrEmpty()) {
            throw InitException("Url must be not null or empty")
        }
        if (!URLUtil.isValidUrl(baseUrl)) {
            throw InitException("Invalid Url")
        }
        // These values must be written before RetrofitConfig.adapter is read, because its getter
        // builds the client from them.
        GlobalData.baseUrl = baseUrl
        GlobalData.isLogEnabled = isLogEnabled
        GlobalData.timeout = timeout
        return RetrofitConfig.adapter
    }

    fun setToken(headerTokenName: String, token: String) {
        GlobalData.tokenLabel = headerTokenName
        GlobalData.token = token
    }
}
