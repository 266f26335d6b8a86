/*
 * Plain holders for an envelope's header fields and for one item's raw bytes; every field may be
 * null.
 */
package io.sentry

import io.sentry.protocol.SdkVersion
import io.sentry.protocol.SentryId
import java.util.Date

class SentryEnvelopeHeader(
    @JvmField val eventId: SentryId?,
    @JvmField val sdkVersion: SdkVersion?,
    @JvmField val sentAt: Date?,
)

class SentryEnvelopeItem(@JvmField val data: ByteArray?)
