/*
 * Serves an event stream to Dart over a messenger. setStreamHandler registers a second instance,
 * built by the private constructor, as the channel's binary handler, and that instance turns
 * "listen" and "cancel" calls into onListen and onCancel on the StreamHandler. At most one
 * EventSink is active at a time. It sits in an AtomicReference that each sink reaches through its
 * owner, so EventSink.success can check that it is still the active sink before sending.
 */
package events

import dart.Reply
import messaging.BinaryHandler
import messaging.EventSink
import messaging.MessageCodec
import messaging.Messenger
import messaging.StreamHandler
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicReference

// Either the event channel (messenger, codec, name) or the handler of that channel's calls
// (channel, active sink, stream handler), as l1_2 reads its slots.
class EventStreams : BinaryHandler {
    @JvmField
    var messenger: Any? = null

    @JvmField
    var channelOrCodec: Any? = null

    @JvmField
    var nameOrActiveSink: Any? = null

    private var handler: StreamHandler? = null

    constructor(messenger: Messenger, name: String, codec: MessageCodec) {
        this.messenger = messenger
        channelOrCodec = codec
        nameOrActiveSink = name
    }

    private constructor(channel: EventStreams, handler: StreamHandler) {
        channelOrCodec = channel
        nameOrActiveSink = AtomicReference<EventSink?>()
        this.handler = handler
    }

    /**
     * Must be called on an instance from the public constructor; on a handler instance messenger
     * is null and the cast fails.
     */
    fun setStreamHandler(handler: StreamHandler?) {
        (messenger as Messenger).setMessageHandler(nameOrActiveSink as String, handler?.let { EventStreams(this, it) })
    }

    @Suppress("UNCHECKED_CAST")
    override fun onMessage(buffer: ByteBuffer?, reply: Reply) {
        val codec = (channelOrCodec as EventStreams).channelOrCodec as MessageCodec
        val activeSink = nameOrActiveSink as AtomicReference<EventSink?>
        val streamHandler = handler as StreamHandler
        when (codec.decodeMethodCall(buffer).method) {
            "listen" -> {
                // A new listen ends the sink before it.
                val sink = EventSink(this)
                // getAndSet swaps the sinks in one atomic step, so the old sink stops being the
                // active one at the same moment the new one starts.
                val previous = activeSink.getAndSet(sink)
                if (previous != null) {
                    // The old sink is marked ended before onCancel runs, so it cannot send even if
                    // the stream handler still holds it.
                    previous.ended.set(true)
                    streamHandler.onCancel()
                }
                streamHandler.onListen(sink)
                reply.reply(codec.encodeSuccessEnvelope(null))
            }
            "cancel" -> {
                val previous = activeSink.getAndSet(null)
                if (previous == null) {
                    reply.reply(codec.encodeErrorEnvelope("error", "No active stream to cancel", null))
                } else {
                    previous.ended.set(true)
                    streamHandler.onCancel()
                    reply.reply(codec.encodeSuccessEnvelope(null))
                }
            }
            else -> reply.reply(null)
        }
    }
}
