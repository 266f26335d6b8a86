// Stand-in for the Dart side of the engine, which cannot run here. It keeps one handler per
// channel, records what is sent to Dart, and plays Dart through dispatch.
package dart

import messaging.BinaryHandler
import messaging.Messenger
import java.nio.ByteBuffer

class DartExecutor : Messenger {
    private val handlers = HashMap<String, BinaryHandler>()

    // Every message sent to Dart, in order: channel, message and the reply to answer through.
    @JvmField
    val sent = ArrayList<Triple<String, ByteBuffer?, Reply?>>()

    override fun send(channel: String, message: ByteBuffer?, reply: Reply?) {
        sent.add(Triple(channel, message, reply))
    }

    override fun setMessageHandler(channel: String, handler: BinaryHandler?) {
        if (handler == null) {
            handlers.remove(channel)
        } else {
            handlers[channel] = handler
        }
    }

    // Hands a message from Dart to the channel's handler, or replies null when there is none.
    fun dispatch(channel: String, message: ByteBuffer?, reply: Reply) {
        val handler = handlers[channel]
        if (handler == null) {
            reply.reply(null)
        } else {
            handler.onMessage(message, reply)
        }
    }
}
