/*
 * Wraps one named channel on a Messenger: outgoing messages are encoded with the channel's codec,
 * and Dart's encoded answers are decoded before the caller's Reply sees them.
 */
package basic

import dart.Reply
import io.sentry.l1_2
import messaging.MessageCodec
import messaging.MessageHandler
import messaging.Messenger
import java.nio.ByteBuffer

class BasicChannel(private val messenger: Messenger, @JvmField val name: String, @JvmField val codec: MessageCodec) {
    // Encodes the message, and decodes Dart's answer before handing it to reply.
    fun send(message: Any?, reply: Reply?) {
        messenger.send(name, codec.encodeMessage(message), reply?.let {
            Reply { answer -> it.reply(codec.decodeMessage(answer as ByteBuffer?)) }
        })
    }

    fun setMessageHandler(handler: MessageHandler?) {
        // A null handler is passed on to the messenger as null; otherwise the handler is wrapped
        // in an l1_2 built from this channel.
        messenger.setMessageHandler(name, handler?.let { l1_2(this, it) })
    }
}
