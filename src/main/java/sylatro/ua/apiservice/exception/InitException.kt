package sylatro.ua.apiservice.exception

/**
 * Thrown by ApiServiceInitializer.init when the base URL is empty or invalid.
 */
class InitException(message: String) : Exception(message)
