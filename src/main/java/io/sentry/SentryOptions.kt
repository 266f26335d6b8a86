package io.sentry

// Ordered by severity: isEnabled compares ordinals.
enum class SentryLevel { DEBUG, INFO, WARNING, ERROR, FATAL }

class SentryOptions {
    var isDebug = false

    var diagnosticLevel = SentryLevel.DEBUG

    var isAttachStacktrace = false
}

// Prints "LEVEL: formatted message" and the throwable's stack trace to standard out.
class v0_2 {
    fun k(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?) {
        println(level.name + ": " + String.format(message, *args))
        throwable?.printStackTrace(System.out)
    }
}
