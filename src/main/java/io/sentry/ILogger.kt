/*
 * Logging contract with three overloads, for format arguments, for a throwable, and for both, plus
 * a per-level enabled check.
 */
package io.sentry

interface ILogger {
    fun log(level: SentryLevel, message: String, vararg args: Any?)

    fun log(level: SentryLevel, message: String, throwable: Throwable?)

    fun log(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?)

    fun isEnabled(level: SentryLevel?): Boolean
}
