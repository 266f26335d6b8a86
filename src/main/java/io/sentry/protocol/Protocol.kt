/*
 * Value holders for stack frames, stack traces, threads, packages, event ids and SDK versions.
 * SentryPackage is the only data class; every other type here compares by identity.
 */
package io.sentry.protocol

import java.util.UUID

class SentryStackFrame(
    @JvmField val module: String?,
    @JvmField val function: String?,
    @JvmField val filename: String?,
    @JvmField val lineno: Int?,
)

class SentryStackTrace(@JvmField val frames: List<SentryStackFrame>?) {
    var snapshot: Boolean? = null
}

class SentryThread {
    var id: Long? = null
    var name: String? = null
    var priority: Int? = null
    var state: String? = null
    var isDaemon: Boolean? = null
    var isCrashed: Boolean? = null
    var stacktrace: SentryStackTrace? = null
}

// Value equality: a set of packages holds each name and version once.
data class SentryPackage(val name: String, val version: String)

/**
 * Each instance gets a new random UUID unless one is passed in.
 */
class SentryId(@JvmField val uuid: UUID = UUID.randomUUID())

class SdkVersion(@JvmField val name: String, @JvmField val version: String)
