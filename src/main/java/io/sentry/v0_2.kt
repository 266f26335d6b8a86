package io.sentry

// Prints "LEVEL: formatted message" and the throwable's stack trace to standard out.
class v0_2 {
    fun k(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?) {
        println(level.name + ": " + String.format(message, *args))
        throwable?.printStackTrace(System.out)
    }
}
