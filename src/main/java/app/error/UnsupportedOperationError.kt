package app.error

/**
 * Thrown by an implementation that does not support the operation called.
 */
class UnsupportedOperationError(message: String? = null) : RuntimeException(message)
