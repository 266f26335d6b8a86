package io.sentry

// Ordered by severity: isEnabled compares ordinals.
enum class SentryLevel { DEBUG, INFO, WARNING, ERROR, FATAL }

class SentryOptions {
    var isDebug = false

    var diagnosticLevel = SentryLevel.DEBUG

    var isAttachStacktrace = false
}
