/*
 * Robolectric tests for classes built as l1_2. They cover debug metadata loading, the
 * level-filtered diagnostic logger, reading a properties file, thread snapshots, request URLs,
 * envelopes, the shared package set, and the primitive registry with its copy. Each test checks
 * returned values and thrown exceptions.
 */
package io.sentry

import io.sentry.protocol.SdkVersion
import io.sentry.protocol.SentryId
import io.sentry.protocol.SentryThread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import registry.PrimitiveConstructor
import registry.PrimitiveRegistry
import wrappers.PrimitiveWrapper
import java.io.File
import java.net.MalformedURLException
import java.net.URL
import java.security.GeneralSecurityException
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class DiagnosticsTest {
    @Test
    fun debugMetaIsReadFromTheAppAssets() {
        // Expects exactly one property set, carrying a bundle id and one other entry.
        val loaded = l1_2(RuntimeEnvironment.getApplication(), l1_2(0, SentryOptions(), null)).loadDebugMeta()!!
        assertEquals(1, loaded.size)
        assertEquals("main", loaded[0].getProperty("io.sentry.bundle-ids"))
        assertEquals(2, loaded[0].size)
    }

    @Test
    fun diagnosticLoggerPassesEnabledLevelsToTheDelegate() {
        val seen = ArrayList<String>()
        val delegate = object : ILogger {
            // The delegate records each message exactly as given, so the expected list holds raw
            // format strings, not formatted text.
            override fun log(level: SentryLevel, message: String, vararg args: Any?) { seen += message }
            override fun log(level: SentryLevel, message: String, throwable: Throwable?) { seen += message }
            override fun log(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?) { seen += message }
            override fun isEnabled(level: SentryLevel?) = true
        }
        val options = SentryOptions()
        options.isDebug = true
        // SentryLevel compares by ordinal. WARNING is 2, so ERROR at 3 passes the level, while
        // INFO at 1 is expected to be dropped.
        options.diagnosticLevel = SentryLevel.WARNING
        val logger = l1_2(0, options, delegate)
        logger.log(SentryLevel.ERROR, "args %s", 1)
        logger.log(SentryLevel.ERROR, "throwable", null as Throwable?)
        logger.log(SentryLevel.ERROR, null, "both %s", 2)
        logger.log(SentryLevel.INFO, "below the level")
        options.isDebug = false
        // With debug off, even FATAL is expected to be dropped.
        logger.log(SentryLevel.FATAL, "debug off")
        assertEquals(listOf("args %s", "throwable", "both %s"), seen)
        // Expected to be false even though the delegate itself answers true.
        assertFalse(logger.isEnabled(null))
    }

    @Test
    fun propertiesFileIsLoadedOnlyWhenReadable() {
        val file = File.createTempFile("sentry", ".properties")
        file.writeText("dsn=http://key@localhost/1\nrelease=1.0\n")
        val loaded = l1_2(0, file.path, v0_2()).n()!!
        assertEquals("1.0", loaded.getProperty("release"))
        assertEquals(2, loaded.size)
        // A path that does not exist, and on the next line a directory path, are both expected to
        // give null.
        assertNull(l1_2(0, file.path + ".missing", v0_2()).n())
        assertNull(l1_2(0, file.parent, v0_2()).n())
    }

    @Test
    fun threadSnapshotAddsTheCurrentThreadAndMarksCrashes() {
        val release = CountDownLatch(1)
        // The other thread blocks on the latch, so it stays alive with a stack while the snapshot
        // is taken.
        val other = Thread { release.await() }
        other.start()
        try {
            val options = SentryOptions()
            options.isAttachStacktrace = true
            val threads = hashMapOf(other to other.stackTrace)
            // Only the other thread's id is passed in the crashed list.
            val snapshot = l1_2(SentryStackTraceFactory(), options).j(threads, arrayListOf(other.id), false)!!
            // The current thread is expected to be added to the caller's own map.
            assertTrue(threads.containsKey(Thread.currentThread()))
            assertEquals(2, snapshot.size)
            // Both threads, the current one included, are expected to be marked crashed.
            assertTrue(snapshot.all { it.isCrashed == true })
            val current = snapshot.first { it.id == Thread.currentThread().id }
            assertEquals(true, current.stacktrace!!.snapshot)
            // This test class is in package io.sentry, so its own frames are expected to be left
            // out.
            assertFalse(current.stacktrace!!.frames!!.any { it.module!!.startsWith("io.sentry.") })

            options.isAttachStacktrace = false
            val plain = l1_2(SentryStackTraceFactory(), options).j(threads, null, true)!!
            // Without attached stack traces, both threads are expected to be not crashed, and
            // neither carries a stack trace.
            assertEquals(listOf(false, false), plain.map(SentryThread::isCrashed))
            assertTrue(plain.all { it.stacktrace == null })
            // An empty thread map is expected to give null rather than an empty list.
            assertNull(l1_2(SentryStackTraceFactory(), options).j(HashMap(), null, false))
        } finally {
            // Lets the other thread end even when an assertion fails.
            release.countDown()
        }
    }

    @Test
    fun requestUrlIsComposedOrRefused() {
        val headers = hashMapOf("User-Agent" to "test")
        val request = l1_2("http://localhost:8080/api/1/envelope/", headers)
        assertEquals(URL("http://localhost:8080/api/1/envelope/"), request.g)
        assertSame(headers, request.h)
        assertEquals("url is required", assertThrows(IllegalArgumentException::class.java) { l1_2(null as String?, headers) }.message)
        // Both a malformed text and an unknown scheme are expected to surface as
        // IllegalArgumentException. For the unknown scheme, the MalformedURLException from
        // java.net.URL is kept as the cause.
        assertThrows(IllegalArgumentException::class.java) { l1_2("ht tp://x", headers) }
        val unknownScheme = assertThrows(IllegalArgumentException::class.java) { l1_2("foo://x", headers) }
        assertEquals("Failed to compose the Sentry's server URL.", unknownScheme.message)
        assertTrue(unknownScheme.cause is MalformedURLException)
    }

    @Test
    fun envelopesHoldHeaderAndItems() {
        val header = SentryEnvelopeHeader(SentryId(), null, null)
        val items = listOf(SentryEnvelopeItem(byteArrayOf(1)))
        val envelope = l1_2(header, items)
        assertSame(header, envelope.g)
        assertSame(items, envelope.h)
        // Each missing part is refused with its own message.
        val noHeader = assertThrows(IllegalArgumentException::class.java) { l1_2(null as SentryEnvelopeHeader?, items) }
        assertEquals("SentryEnvelopeHeader is required.", noHeader.message)
        val noItems = assertThrows(IllegalArgumentException::class.java) { l1_2(header, null as Collection<*>?) }
        assertEquals("SentryEnvelope items are required.", noItems.message)

        val eventId = SentryId()
        val sdkVersion = SdkVersion("sentry.java", "1.0")
        val item = SentryEnvelopeItem(byteArrayOf(2))
        // The three-argument form is expected to build the header from the event id and SDK
        // version, and to wrap the single item in a list.
        val single = l1_2(eventId, sdkVersion, item)
        assertSame(eventId, (single.g as SentryEnvelopeHeader).eventId)
        assertSame(sdkVersion, (single.g as SentryEnvelopeHeader).sdkVersion)
        assertEquals(listOf(item), single.h)
    }

    @Test
    fun packageSetIsSharedAndHoldsEachPackageOnce() {
        // Every call is expected to return the same shared set.
        assertSame(l1_2.l(), l1_2.l())
        val packages = l1_2.l()
        packages.b("maven:io.sentry:sentry", "1.0")
        packages.b("maven:io.sentry:sentry", "1.0")
        // The repeated name and version pair is expected to be kept once, which leaves two
        // packages.
        packages.b("maven:io.sentry:sentry-android", "1.0")
        assertEquals(2, (packages.h as Set<*>).size)
    }

    @Test
    fun primitiveRegistryKeepsOneEntryPerKey() {
        val builder = l1_2(23)
        val constructor = PrimitiveConstructor(String::class.java)
        builder.q(constructor)
        // Registering the same instance again is accepted. A different instance for the same key
        // class throws.
        builder.q(constructor)
        assertThrows(GeneralSecurityException::class.java) { builder.q(PrimitiveConstructor(String::class.java)) }
        val wrapper = PrimitiveWrapper(Int::class.java)
        builder.r(wrapper)
        builder.r(wrapper)
        assertThrows(GeneralSecurityException::class.java) { builder.r(PrimitiveWrapper(Int::class.java)) }
        assertThrows(NullPointerException::class.java) { builder.r(null) }

        val registry = PrimitiveRegistry(builder)
        // PrimitiveRegistry copies the builder's maps into new HashMaps. Entries added to the copy
        // built from the registry are expected not to appear in the registry.
        val copy = l1_2(registry)
        copy.q(PrimitiveConstructor(Long::class.java))
        copy.r(PrimitiveWrapper(Long::class.java))
        assertEquals(1, registry.primitiveConstructorMap.size)
        assertEquals(1, registry.primitiveWrapperMap.size)
        assertEquals(2, (copy.g as Map<*, *>).size)
    }
}
