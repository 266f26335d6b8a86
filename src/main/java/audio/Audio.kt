package audio

import android.media.AudioAttributes
import android.os.Handler
import io.sentry.l1_2

class AudioContext(@JvmField val usage: Int, @JvmField val contentType: Int) {
    fun buildAttributes(): AudioAttributes =
        AudioAttributes.Builder().setUsage(usage).setContentType(contentType).build()
}

// The main-thread handler and the plugin's global event stream.
class AudioPlugin(@JvmField val handler: Handler, @JvmField val events: l1_2)
