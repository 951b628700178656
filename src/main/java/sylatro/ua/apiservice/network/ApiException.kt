package sylatro.ua.apiservice.network

/**
 * The one failure type RetrofitSubscriber hands to its callers; message is meant for the user.
 */
class ApiException(message: String?) : Exception(message)
