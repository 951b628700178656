/*
 * Base subscriber for Retrofit calls that funnels every error into one apiException callback.
 * Completion is ignored, onError picks the message, and callers override only onNext and, when
 * they care about failures, apiException.
 */
package sylatro.ua.apiservice.network

import com.google.gson.JsonParser

import retrofit2.HttpException

import rx.Subscriber

/**
 * onNext is the caller's. Every failure reaches apiException as an ApiException: an HTTP error
 * carries the server's "message" from its JSON error body, else the status line; any other
 * failure keeps its own message.
 */
abstract class RetrofitSubscriber<T> : Subscriber<T>() {

    override fun onCompleted() {}

    override fun onError(e: Throwable) {
        apiException(ApiException(if (e is HttpException) serverMessage(e) ?: e.message else e.message))
    }

    open fun apiException(apiException: ApiException) {}

    /**
     * Null when the body is gone, is not a JSON object or has no "message".
     */
    private fun serverMessage(e: HttpException): String? = try {
        // The error body can be read only once. A body that is not a JSON object, such as the
        // tests' 500 body, fails here and falls back to the status line.
        JsonParser.parseString(e.response()?.errorBody()?.string())
                .asJsonObject.get("message")?.asString
    } catch (ex: Exception) {
        null
    }
}
