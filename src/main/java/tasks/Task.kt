package tasks

import audio.AudioPlugin

// Kind 4 sends the log line in second to Dart through the plugin in first.
class Task(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) : Runnable {
    override fun run() {
        (first as AudioPlugin).events.s("audio.onLog", hashMapOf("value" to second))
    }
}
