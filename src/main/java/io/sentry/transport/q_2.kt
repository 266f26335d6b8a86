package io.sentry.transport

object q_2 {
    // Returns the value, or throws IllegalArgumentException with the message when it is null.
    @JvmStatic
    fun <T> x(value: T?, message: String): T {
        if (value == null) {
            throw IllegalArgumentException(message)
        }
        return value
    }
}
