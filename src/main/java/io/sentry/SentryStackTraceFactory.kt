package io.sentry

import io.sentry.protocol.SentryStackFrame

class SentryStackTraceFactory {
    // One frame per element; frames of the SDK's own classes are left out unless asked for.
    fun getStackFrames(elements: Array<StackTraceElement>?, includeSentryFrames: Boolean): List<SentryStackFrame>? {
        return elements
            ?.filter { includeSentryFrames || !it.className.startsWith("io.sentry.") }
            ?.map { SentryStackFrame(it.className, it.methodName, it.fileName, it.lineNumber) }
    }
}
