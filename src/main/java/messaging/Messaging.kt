/*
 * Interfaces for sending bytes on named channels and for handling them, plus two adapters.
 * MethodChannel decodes calls with its codec and wraps answers in envelopes. EventSink sends
 * events on behalf of an EventStreams handler instance.
 */
package messaging

import dart.Reply
import events.EventStreams
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

interface Messenger {
    fun send(channel: String, message: ByteBuffer?, reply: Reply? = null)

    fun setMessageHandler(channel: String, handler: BinaryHandler?)
}

fun interface BinaryHandler {
    fun onMessage(buffer: ByteBuffer?, reply: Reply)
}

fun interface MessageHandler {
    fun onMessage(message: Any?, reply: Reply)
}

interface StreamHandler {
    fun onListen(sink: EventSink)

    fun onCancel()
}

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)

fun interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: Reply)
}

class MethodChannel(
    private val messenger: Messenger,
    private val name: String,
    private val codec: MessageCodec,
    taskQueue: Any?,
) {
    // The handler's answer goes back as a success envelope; a RuntimeException as an error envelope.
    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler?.let {
            BinaryHandler { buffer, reply ->
                try {
                    it.onMethodCall(codec.decodeMethodCall(buffer)) { result -> reply.reply(codec.encodeSuccessEnvelope(result)) }
                } catch (e: RuntimeException) {
                    // A payload of the wrong shape, such as one that makes decodeMethodCall throw
                    // ClassCastException, is answered here in the same way. A Throwable that is
                    // not a RuntimeException is not caught.
                    reply.reply(codec.encodeErrorEnvelope("error", e.message, null))
                }
            }
        })
    }
}

class EventSink(@JvmField val owner: EventStreams) {
    @JvmField
    val ended = AtomicBoolean()

    // Only a sink that is not ended and is still the active one sends.
    fun success(event: Any?) {
        // owner is the handler instance. Its channelOrCodec holds the channel, and its
        // nameOrActiveSink holds the AtomicReference of the active sink.
        val channel = owner.channelOrCodec as EventStreams
        if (!ended.get() && (owner.nameOrActiveSink as AtomicReference<*>).get() === this) {
            val buffer = (channel.channelOrCodec as MessageCodec).encodeSuccessEnvelope(event)
            (channel.messenger as Messenger).send(channel.nameOrActiveSink as String, buffer)
        }
    }
}
