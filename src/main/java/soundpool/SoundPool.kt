/*
 * LoadCompleteListener reports each finished sample load by posting a Task to the plugin's
 * handler. The log line therefore reaches Dart from that handler's looper.
 */
package soundpool

import android.media.SoundPool
import audio.AudioPlugin
import io.sentry.l1_2
import tasks.Task

class SoundPoolWrapper(@JvmField val pool: SoundPool)

// Logs each finished load through the manager's plugin.
class LoadCompleteListener(private val manager: l1_2, @JvmField val wrapper: SoundPoolWrapper) : SoundPool.OnLoadCompleteListener {
    override fun onLoadComplete(soundPool: SoundPool, sampleId: Int, status: Int) {
        val plugin = manager.g as AudioPlugin
        plugin.handler.post(Task(4, plugin, "Loaded sample $sampleId with status $status"))
    }
}
