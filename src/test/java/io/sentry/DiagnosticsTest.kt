package io.sentry

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DiagnosticsTest {
    @Test
    fun debugMetaIsReadFromTheAppAssets() {
        val loaded = l1_2(RuntimeEnvironment.getApplication(), l1_2(0, SentryOptions(), null)).loadDebugMeta()!!
        assertEquals(1, loaded.size)
        assertEquals("main", loaded[0].getProperty("io.sentry.bundle-ids"))
        assertEquals(2, loaded[0].size)
    }
}
