/*
 * Defines MessageCodec, which turns values into ByteBuffers and back and builds reply envelopes.
 * Two singleton codecs implement it and differ only in wire format: Java object serialization and
 * JSON text. Both turn a null message into a null buffer and a null buffer into null. Both read a
 * buffer from its current position to its limit.
 */
package messaging

import org.json.JSONObject
import org.json.JSONTokener
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.nio.ByteBuffer

interface MessageCodec {
    fun encodeMessage(message: Any?): ByteBuffer?

    fun decodeMessage(buffer: ByteBuffer?): Any?

    fun decodeMethodCall(buffer: ByteBuffer?): MethodCall

    /**
     * A success envelope is a one-element list, so a null result still encodes to a non-null
     * buffer that holds [null].
     */
    fun encodeSuccessEnvelope(result: Any?): ByteBuffer? = encodeMessage(arrayListOf(result))

    fun encodeErrorEnvelope(code: String?, message: String?, details: Any?): ByteBuffer? =
        encodeMessage(arrayListOf(code, message, details))
}

/**
 * Consumes the buffer: afterwards its position is at the limit, so a second read of the same
 * buffer sees zero remaining bytes.
 */
private fun ByteBuffer.bytes(): ByteArray = ByteArray(remaining()).also { get(it) }

// Binary messages as Java serialization of the value; a call is the list [method, arguments].
class StandardCodec private constructor() : MessageCodec {
    override fun encodeMessage(message: Any?): ByteBuffer? {
        message ?: return null
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(message) }
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    override fun decodeMessage(buffer: ByteBuffer?): Any? {
        buffer ?: return null
        return ObjectInputStream(ByteArrayInputStream(buffer.bytes())).use { it.readObject() }
    }

    override fun decodeMethodCall(buffer: ByteBuffer?): MethodCall {
        val call = decodeMessage(buffer) as List<*>
        return MethodCall(call[0] as String, call[1])
    }

    companion object {
        @JvmField
        val INSTANCE = StandardCodec()
    }
}

// Messages as JSON text; a call is {"method": ..., "args": ...}.
class JsonCodec private constructor() : MessageCodec {
    override fun encodeMessage(message: Any?): ByteBuffer? {
        message ?: return null
        val json = JSONObject.wrap(message)
        // JSONObject.wrap returns a String unchanged, and the String's own toString would drop the
        // quotes. quote keeps the text valid JSON; for example, hi becomes "hi".
        val text = if (json is String) JSONObject.quote(json) else json.toString()
        return ByteBuffer.wrap(text.toByteArray())
    }

    override fun decodeMessage(buffer: ByteBuffer?): Any? {
        buffer ?: return null
        return JSONTokener(String(buffer.bytes())).nextValue()
    }

    override fun decodeMethodCall(buffer: ByteBuffer?): MethodCall {
        val call = decodeMessage(buffer) as JSONObject
        return MethodCall(call.getString("method"), call.opt("args"))
    }

    companion object {
        @JvmField
        val INSTANCE = JsonCodec()
    }
}
