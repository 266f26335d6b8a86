/*
 * Packs many unrelated roles into one class: each constructor records a kind number in f and fills
 * the untyped slots g and h, and each method casts those slots to the types its role needs. The
 * roles cover Sentry logging and configuration, building thread snapshots, envelopes, Flutter
 * channel handlers for key events, binary messages and event streams, flow combinators, a
 * SoundPool cache, a child-bounds search over a layout manager, and a primitive registry. A method
 * works only on an instance built by a constructor that stored matching types; on any other
 * instance its casts throw. The companion lazily creates one shared instance of kind 0.
 */
package io.sentry

import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Build
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import audio.AudioContext
import audio.AudioPlugin
import basic.BasicChannel
import callbacks.Callback
import collectors.PredicateCollector
import compat.ViewApi
import dart.DartExecutor
import dart.Reply
import events.EventStreams
import flow.TailFlow
import flowblocks.FlowBlock
import flowblocks.FlowPredicate
import flowinternal.AbortFlowException
import flowinternal.SafeCollector
import handlers.CallHandler
import io.sentry.internal.debugmeta.IDebugMetaLoader
import io.sentry.protocol.SdkVersion
import io.sentry.protocol.SentryId
import io.sentry.protocol.SentryPackage
import io.sentry.protocol.SentryStackTrace
import io.sentry.protocol.SentryThread
import io.sentry.transport.q_2
import keyboard.CharacterCombiner
import keyboard.KeyHandledCallback
import keyboard.KeyResponder
import keyboard.ReplyAdapter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import messaging.BinaryHandler
import messaging.EventSink
import messaging.JsonCodec
import messaging.MessageHandler
import messaging.Messenger
import messaging.MethodChannel
import messaging.StandardCodec
import messaging.StreamHandler
import primitives.TargetPrimitive
import recycler.BoundFlags
import recycler.BoundsCallback
import recycler.LayoutParams
import registry.PrimitiveConstructor
import registry.PrimitiveConstructorIndex
import registry.PrimitiveRegistry
import soundpool.LoadCompleteListener
import soundpool.SoundPoolWrapper
import systemchannels.ChannelHandler
import systemchannels.KeyEventChannel
import tasks.Task
import wrappers.PrimitiveWrapper
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.net.MalformedURLException
import java.net.URI
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.util.Collections
import java.util.Properties
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock
import kotlin.coroutines.coroutineContext

// Carries two untyped slots whose meaning depends on the kind in [f], set by each constructor.
class l1_2 : Flow<Any?>, BinaryHandler, KeyResponder, StreamHandler, ILogger, IDebugMetaLoader {

    /**
     * Set once by every constructor; onListen, onCancel and collect branch on it, and kind 4 moves
     * the event sink from g to h.
     */
    @JvmField
    val f: Int

    /**
     * Mutable because onListen and onCancel store and clear the sink here after construction for
     * every kind except 4.
     */
    @JvmField
    var g: Any? = null

    @JvmField
    var h: Any? = null

    /**
     * Stores the values unchecked, so the caller must pass the types that the methods used with
     * this kind will cast to.
     */
    constructor(kind: Int, first: Any?, second: Any?) {
        f = kind
        g = first
        h = second
    }

    /**
     * Reads sentry-debug-meta.properties from the assets of the Context in g and wraps it in a
     * one-element list; a missing file is logged at INFO, I/O errors and RuntimeExceptions (such
     * as a bad escape that Properties.load rejects) at ERROR, and every failure returns null.
     */
    override fun loadDebugMeta(): List<Properties>? {
        val logger = h as ILogger
        val assets = (g as Context).assets
        try {
            // use closes the stream both on the early return and when load throws.
            BufferedInputStream(assets.open("sentry-debug-meta.properties")).use { stream ->
                val properties = Properties()
                properties.load(stream)
                return Collections.singletonList(properties)
            }
        } catch (e: FileNotFoundException) {
            logger.log(SentryLevel.INFO, e, "%s file was not found.", "sentry-debug-meta.properties")
        } catch (e: IOException) {
            logger.log(SentryLevel.ERROR, "Error getting Proguard UUIDs.", e)
        } catch (e: RuntimeException) {
            logger.log(SentryLevel.ERROR, e, "%s file is malformed.", "sentry-debug-meta.properties")
        }
        return null
    }

    /**
     * Clears the slot that onListen filled, so g() and s() on a kind-4 instance stop sending once
     * the listener is gone.
     */
    override fun onCancel() {
        when (f) {
            4 -> h = null
            else -> g = null
        }
    }

    /**
     * Decodes the buffer with the codec of the channel in h and passes the decoded message to the
     * handler in g.
     */
    override fun onMessage(buffer: ByteBuffer?, reply: Reply) {
        val channel = h as BasicChannel
        try {
            (g as MessageHandler).onMessage(
                channel.codec.decodeMessage(buffer),
                io.sentry.internal.debugmeta.c(this, reply, 11, false)
            )
        } catch (e: RuntimeException) {
            // When decoding or the handler throws a RuntimeException, the error is logged under
            // the channel name and the reply gets null, so the sender still receives an answer.
            Log.e("BasicMessageChannel#" + channel.name, "Failed to handle message", e)
            reply.reply(null)
        }
    }

    override fun handleEvent(event: KeyEvent, callback: KeyHandledCallback) {
        val action = event.action
        // Only ACTION_DOWN and ACTION_UP are forwarded; any other action is reported as
        // unhandled straight away.
        if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP) {
            callback.onKeyEventHandled(false)
            return
        }
        // Every event on this object goes through the single CharacterCombiner that the kind-7
        // constructor creates.
        val character = (h as CharacterCombiner).applyCombiningCharacter(event.unicodeChar)
        // Only ACTION_DOWN and ACTION_UP reach this line, so true here means ACTION_UP.
        val isKeyUp = action != KeyEvent.ACTION_DOWN
        val reply = ReplyAdapter(0, callback)
        val keyEventChannel = g as KeyEventChannel
        val message = HashMap<String, Any>()
        message["type"] = if (isKeyUp) "keyup" else "keydown"
        message["keymap"] = "android"
        message["flags"] = event.flags
        // getUnicodeChar(0) gives the character with no meta keys applied, while codePoint uses
        // the event's own meta state; for shift+a these are 'a' and 'A'.
        message["plainCodePoint"] = event.getUnicodeChar(0)
        message["codePoint"] = event.unicodeChar
        message["keyCode"] = event.keyCode
        message["scanCode"] = event.scanCode
        message["metaState"] = event.metaState
        message["character"] = character.toString()
        message["source"] = event.source
        message["deviceId"] = event.deviceId
        message["repeatCount"] = event.repeatCount
        // The caller's callback is wrapped twice, first as ReplyAdapter(0, callback) and then as
        // ReplyAdapter(1, reply), before the channel replies.
        keyEventChannel.channel.send(message, ReplyAdapter(1, reply))
    }

    /**
     * Records a package in the set in h; the set drops duplicates by SentryPackage equality and
     * accepts concurrent adds.
     */
    @Suppress("UNCHECKED_CAST")
    fun b(name: String, version: String) {
        (h as CopyOnWriteArraySet<SentryPackage>).add(SentryPackage(name, version))
    }

    /**
     * Kind 2 runs the block and then the tail flow; any other kind filters the source flow in g
     * through the predicate in h.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (f) {
            2 -> {
                // Runs the block through a safe collector, then hands the collector on.
                val safeCollector = SafeCollector(collector, coroutineContext)
                try {
                    (g as FlowBlock).run(safeCollector)
                } finally {
                    // Runs even when the block throws; in that case the tail flow in h is never
                    // collected.
                    safeCollector.releaseIntercepted()
                }
                (h as TailFlow).collect(collector)
            }
            else -> {
                val source = g as l1_2
                val predicateCollector = PredicateCollector(h as FlowPredicate, collector)
                try {
                    source.collect(predicateCollector)
                } catch (e: AbortFlowException) {
                    // Only the abort raised by this collector ends the collection quietly.
                    if (e.owner !== predicateCollector) {
                        throw e
                    }
                }
            }
        }
    }

    /**
     * Example: with debug on and diagnosticLevel WARNING, ERROR passes because its ordinal is not
     * lower, while DEBUG is filtered out; with debug off, nothing passes.
     */
    override fun isEnabled(level: SentryLevel?): Boolean {
        val options = g as SentryOptions
        val diagnosticLevel = options.diagnosticLevel
        if (level == null) {
            return false
        }
        return options.isDebug && level.ordinal >= diagnosticLevel.ordinal
    }

    /**
     * Keeps one SoundPool per distinct AudioAttributes in the map in h, so contexts that build
     * equal attributes share a pool capped at 32 streams.
     */
    @Suppress("UNCHECKED_CAST")
    fun f(audioContext: AudioContext) {
        val attributes = audioContext.buildAttributes()
        val pools = h as HashMap<AudioAttributes, SoundPoolWrapper>
        if (!pools.containsKey(attributes)) {
            val pool = SoundPool.Builder().setAudioAttributes(attributes).setMaxStreams(32).build()
            val message = "Create SoundPool with $attributes"
            val ref = g as AudioPlugin
            ref.handler.post(Task(4, ref, message))
            val wrapper = SoundPoolWrapper(pool)
            // The listener is set before the wrapper is stored, so the listener exists before the
            // map exposes the pool.
            pool.setOnLoadCompleteListener(LoadCompleteListener(this, wrapper))
            pools[attributes] = wrapper
        }
    }

    /**
     * Sends an error envelope only when the sink in h is present, has not ended, and is still the
     * active sink of its EventStreams; otherwise the call does nothing.
     */
    fun g(code: String?, message: String?, details: String?) {
        val sink = h as EventSink?
        if (sink != null && !sink.ended.get()) {
            val streams = sink.owner
            // Only the sink that is still active may report an error.
            if ((streams.nameOrActiveSink as AtomicReference<*>).get() === sink) {
                val channel = streams.channelOrCodec as EventStreams
                val messenger = channel.messenger as Messenger
                val buffer = (channel.channelOrCodec as StandardCodec).encodeErrorEnvelope(code, message, details)
                messenger.send(channel.nameOrActiveSink as String, buffer)
            }
        }
    }

    /**
     * Walks children from fromIndex toward toIndex, which is excluded. It returns the first child
     * whose bounds satisfy preferredBoundFlags, or else the last one that satisfied
     * acceptableBoundFlags, or null. A flags value of 0 turns that test off. Example: 0 to 3
     * checks 0, 1, 2; 2 to -1 checks 2, 1, 0; equal indexes check nothing.
     */
    fun i(fromIndex: Int, toIndex: Int, preferredBoundFlags: Int, acceptableBoundFlags: Int): View? {
        val callback = g as BoundsCallback
        val parentStart: Int
        when (callback.orientation) {
            LinearLayout.HORIZONTAL -> parentStart = callback.layoutManager.getPaddingLeft()
            else -> parentStart = callback.layoutManager.getPaddingTop()
        }
        val size: Int
        val endPadding: Int
        when (callback.orientation) {
            LinearLayout.HORIZONTAL -> {
                size = callback.layoutManager.width
                endPadding = callback.layoutManager.getPaddingRight()
            }
            else -> {
                size = callback.layoutManager.height
                endPadding = callback.layoutManager.getPaddingBottom()
            }
        }
        // Example: width 1080 with paddingRight 24 gives a parent end of 1056.
        val parentEnd = size - endPadding
        val step = if (toIndex > fromIndex) 1 else -1
        var acceptableMatch: View? = null
        var index = fromIndex
        while (index != toIndex) {
            val child = callback.layoutManager.getChildAt(index)
            val childStart: Int
            val startMargin: Int
            when (callback.orientation) {
                LinearLayout.HORIZONTAL -> {
                    val params = child.layoutParams as LayoutParams
                    childStart = child.left - params.decorInsets.left
                    startMargin = params.leftMargin
                }
                else -> {
                    val params = child.layoutParams as LayoutParams
                    childStart = child.top - params.decorInsets.top
                    startMargin = params.topMargin
                }
            }
            // The child's span includes its decoration inset and its margin; example: left 100,
            // inset 8, margin 4 gives a start of 88.
            val start = childStart - startMargin
            val childEnd: Int
            val endMargin: Int
            when (callback.orientation) {
                LinearLayout.HORIZONTAL -> {
                    val params = child.layoutParams as LayoutParams
                    childEnd = child.right + params.decorInsets.right
                    endMargin = params.rightMargin
                }
                else -> {
                    val params = child.layoutParams as LayoutParams
                    childEnd = child.bottom + params.decorInsets.bottom
                    endMargin = params.bottomMargin
                }
            }
            val end = childEnd + endMargin
            // The same BoundFlags object in h is overwritten for each child, so two searches must
            // not run on one instance at the same time.
            val flags = h as BoundFlags
            flags.rvStart = parentStart
            flags.rvEnd = parentEnd
            flags.childStart = start
            flags.childEnd = end
            if (preferredBoundFlags != 0) {
                flags.flags = preferredBoundFlags
                if (flags.boundsMatch()) {
                    return child
                }
            }
            if (acceptableBoundFlags != 0) {
                flags.flags = acceptableBoundFlags
                if (flags.boundsMatch()) {
                    // Later matches replace earlier ones, so the last acceptable child in scan
                    // order is kept.
                    acceptableMatch = child
                }
            }
            index += step
        }
        return acceptableMatch
    }

    /**
     * Turns a thread-to-stack map into SentryThread entries and returns null for an empty map. The
     * current thread is added to the caller's map when it is absent, so the caller's map is
     * changed.
     */
    fun j(
        threads: MutableMap<Thread, Array<StackTraceElement>>,
        mechanismThreadIds: ArrayList<Long>?,
        ignoreCurrentThread: Boolean,
    ): ArrayList<SentryThread>? {
        val currentThread = Thread.currentThread()
        if (!threads.isEmpty()) {
            val result = ArrayList<SentryThread>()
            if (!threads.containsKey(currentThread)) {
                threads[currentThread] = currentThread.stackTrace
            }
            for (entry in threads.entries) {
                val thread = entry.key
                // A thread counts as crashed if it is the calling thread and ignoreCurrentThread
                // is false, or if its id is in mechanismThreadIds.
                val crashed = thread === currentThread && !ignoreCurrentThread ||
                    mechanismThreadIds != null && mechanismThreadIds.contains(thread.id)
                val stackTraceElements = entry.value
                val sentryThread = SentryThread()
                sentryThread.name = thread.name
                sentryThread.priority = thread.priority
                sentryThread.id = thread.id
                sentryThread.isDaemon = thread.isDaemon
                sentryThread.state = thread.state.name
                sentryThread.isCrashed = crashed
                val frames = (g as SentryStackTraceFactory).getStackFrames(stackTraceElements, false)
                // A stack trace is attached only when the options allow it and the factory
                // returned at least one frame; it is flagged as a snapshot.
                if ((h as SentryOptions).isAttachStacktrace && frames != null && !frames.isEmpty()) {
                    val stackTrace = SentryStackTrace(frames)
                    stackTrace.snapshot = true
                    sentryThread.stacktrace = stackTrace
                }
                result.add(sentryThread)
            }
            return result
        }
        return null
    }

    /**
     * All three log overloads forward to the logger in h only when one is set and isEnabled
     * accepts the level under the options in g.
     */
    override fun log(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?) {
        val logger = h as ILogger?
        if (logger != null && isEnabled(level)) {
            logger.log(level, throwable, message, *args)
        }
    }

    override fun log(level: SentryLevel, message: String, throwable: Throwable?) {
        val logger = h as ILogger?
        if (logger != null && isEnabled(level)) {
            logger.log(level, message, throwable)
        }
    }

    /**
     * Loads properties from the path in g; it returns null if the path is not a readable regular
     * file, and also on an IOException, which is reported through k on the object in h.
     */
    fun n(): Properties? {
        val path = g as String
        try {
            val file = File(path)
            if (file.isFile && file.canRead()) {
                return BufferedInputStream(FileInputStream(file)).use { stream ->
                    val loaded = Properties()
                    loaded.load(stream)
                    loaded
                }
            }
            return null
        } catch (e: IOException) {
            (h as v0_2).k(SentryLevel.ERROR, e, "Failed to load Sentry configuration from file: %s", path)
            return null
        }
    }

    /**
     * Kind 4 stores the sink in h, where g() and s() read it; any other kind stores it in g.
     */
    override fun onListen(sink: EventSink) {
        when (f) {
            4 -> h = sink
            else -> g = sink
        }
    }

    override fun log(level: SentryLevel, message: String, vararg args: Any?) {
        val logger = h as ILogger?
        if (logger != null && isEnabled(level)) {
            logger.log(level, message, *args)
        }
    }

    /**
     * Registers a constructor under its key class paired with TargetPrimitive. Registering again
     * is allowed only for an object that is equal in both directions to the stored one, and then
     * changes nothing; any other duplicate throws.
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(GeneralSecurityException::class)
    fun q(primitiveConstructor: PrimitiveConstructor) {
        val index = PrimitiveConstructorIndex(primitiveConstructor.keyClass, TargetPrimitive::class.java)
        val constructors = g as HashMap<PrimitiveConstructorIndex, PrimitiveConstructor>
        if (constructors.containsKey(index)) {
            val existing = constructors[index] as PrimitiveConstructor
            if (!existing.equals(primitiveConstructor) || !primitiveConstructor.equals(existing)) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal PrimitiveConstructor object for already existing object of type: $index"
                )
            }
            return
        }
        constructors[index] = primitiveConstructor
    }

    /**
     * Follows the same duplicate rule as q, with wrappers keyed by their input primitive class; a
     * null wrapper fails before any lookup.
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(GeneralSecurityException::class)
    fun r(wrapper: PrimitiveWrapper?) {
        if (wrapper == null) {
            throw NullPointerException("wrapper must be non-null")
        }
        val inputClass = wrapper.getInputPrimitiveClass()
        val wrappers = h as HashMap<Any?, PrimitiveWrapper>
        if (wrappers.containsKey(inputClass)) {
            val existing = wrappers[inputClass] as PrimitiveWrapper
            if (!existing.equals(wrapper) || !wrapper.equals(existing)) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal PrimitiveWrapper object or input class object for already existing object of type$inputClass"
                )
            }
            return
        }
        wrappers[inputClass] = wrapper
    }

    /**
     * Posts an event map to the sink in h and does nothing when no listener is attached.
     */
    fun s(event: String?, params: HashMap<String, Any?>) {
        val sink = h as EventSink?
        if (sink != null) {
            val message: Map<String, Any?>
            if (params.isEmpty()) {
                // With no params the map has the single key event and cannot be changed.
                message = Collections.singletonMap("event", event)
            } else {
                val copy = LinkedHashMap<String, Any?>(params)
                // The copy keeps the order of params; an event key already present in params is
                // overwritten by the event argument.
                copy["event"] = event
                message = copy
            }
            sink.success(message)
        }
    }

    /**
     * Kind 17. An invalid URI syntax throws IllegalArgumentException from URI.create, while a URI
     * that cannot be turned into a URL, such as one with no scheme, is rethrown with the Sentry
     * message.
     */
    constructor(url: String?, headers: HashMap<*, *>?) {
        f = 17
        q_2.x(url, "url is required")
        try {
            g = URI.create(url!!).toURL()
        } catch (e: MalformedURLException) {
            throw IllegalArgumentException("Failed to compose the Sentry's server URL.", e)
        }
        h = headers
    }

    /**
     * Kind 7: g holds the channel that handleEvent sends on, and h holds a fresh
     * CharacterCombiner.
     */
    constructor(keyEventChannel: KeyEventChannel?) {
        f = 7
        h = CharacterCombiner()
        g = keyEventChannel
    }

    /**
     * Kind 20, used by loadDebugMeta; the given context is kept only when it has no application
     * context.
     */
    constructor(context: Context, logger: ILogger?) {
        f = 20
        val applicationContext = context.applicationContext
        g = applicationContext ?: context
        h = logger
    }

    /**
     * Kind 15; ViewApi.prepare is called only on API 33 and above, and the handler's target is
     * pointed back at this object.
     */
    constructor(view: View, inputMethodManager: InputMethodManager?, handler: ChannelHandler) {
        f = 15
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ViewApi.prepare(view)
        }
        h = view
        g = inputMethodManager
        handler.target = this
    }

    /**
     * Kind 18: g holds the envelope header and h holds the item collection.
     */
    constructor(header: SentryEnvelopeHeader?, items: Collection<*>?) {
        f = 18
        q_2.x(header, "SentryEnvelopeHeader is required.")
        g = header
        q_2.x(items, "SentryEnvelope items are required.")
        h = items
    }

    /**
     * Kind 19, used by j: the stack-trace factory goes in g and the options in h.
     */
    constructor(stackTraceFactory: SentryStackTraceFactory?, options: SentryOptions?) {
        f = 19
        g = stackTraceFactory
        q_2.x(options, "The SentryOptions is required")
        h = options
    }

    /**
     * Kind 13 keeps only the factory and the default extras.
     */
    constructor(
        store: ViewModelStore,
        factory: ViewModelProvider.Factory,
        defaultCreationExtras: CreationExtras,
    ) {
        f = 13
        g = factory
        h = defaultCreationExtras
    }

    /**
     * Kinds 6, 14, 22 and 23 get their own slot setup; every other kind, including the shared kind
     * 0, gets two CopyOnWriteArraySets, which b writes to.
     */
    constructor(kind: Int) {
        f = kind
        when (kind) {
            6 -> h = Callback(1, this)
            14 -> {
                g = ReentrantLock()
                h = LinkedHashMap<Any?, Any?>()
            }
            22 -> {}
            23 -> {
                g = HashMap<Any?, Any?>()
                h = HashMap<Any?, Any?>()
            }
            else -> {
                g = CopyOnWriteArraySet<Any?>()
                h = CopyOnWriteArraySet<Any?>()
            }
        }
    }

    /**
     * Kind 23 copies the registry's maps, so q and r never change the registry they came from.
     */
    constructor(registry: PrimitiveRegistry) {
        f = 23
        g = HashMap(registry.primitiveConstructorMap)
        h = HashMap(registry.primitiveWrapperMap)
    }

    /**
     * Builds a kind-18 envelope from one item, passing null as the third header argument.
     */
    constructor(eventId: SentryId?, sdkVersion: SdkVersion?, item: SentryEnvelopeItem?) {
        f = 18
        g = SentryEnvelopeHeader(eventId, sdkVersion, null)
        val items = ArrayList<SentryEnvelopeItem?>(1)
        items.add(item)
        h = items
    }

    /**
     * Kind 11 binds the text input channel; any other kind binds the localization channel, and h
     * stays unset.
     */
    constructor(executor: DartExecutor, kind: Int) {
        f = kind
        when (kind) {
            11 -> {
                val handler = ChannelHandler(13, this)
                val channel = MethodChannel(executor, "flutter/textinput", JsonCodec.INSTANCE, null)
                g = channel
                // The handler is kept so that the text input plugin can be given it.
                h = handler
                channel.setMethodCallHandler(handler)
            }
            else -> {
                val handler = CallHandler(27, this)
                val channel = MethodChannel(executor, "flutter/localization", JsonCodec.INSTANCE, null)
                g = channel
                channel.setMethodCallHandler(handler)
            }
        }
    }

    /**
     * Kind 10 keeps only the package manager; the channel object itself is not stored.
     */
    constructor(executor: DartExecutor, packageManager: PackageManager?) {
        f = 10
        val handler = ChannelHandler(5, this)
        g = packageManager
        MethodChannel(executor, "flutter/processtext", StandardCodec.INSTANCE, null).setMethodCallHandler(handler)
    }

    /**
     * Kind 8, used by i; the BoundFlags start at 0 until i sets them for each child.
     */
    constructor(callback: BoundsCallback?) {
        f = 8
        g = callback
        val flags = BoundFlags()
        flags.flags = 0
        h = flags
    }

    /**
     * Kind 5, used by f: the plugin goes in g and an empty pool map in h.
     */
    constructor(ref: AudioPlugin) {
        f = 5
        g = ref
        h = HashMap<Any?, Any?>()
    }

    /**
     * Kind 12, used by onMessage: the channel goes in h and the handler in g.
     */
    constructor(channel: BasicChannel?, handler: MessageHandler?) {
        f = 12
        h = channel
        g = handler
    }

    /**
     * Kind 4 registers itself as the stream handler, so h stays null until onListen runs.
     */
    constructor(streams: EventStreams) {
        f = 4
        g = streams
        streams.setStreamHandler(this)
    }

    companion object {
        /**
         * Volatile so that a thread passing the unlocked null check in l sees a fully built
         * instance.
         */
        @Volatile
        @JvmField
        var i: l1_2? = null

        /**
         * Builds the editing-state map with text, selection bounds and composing bounds under
         * fixed keys; text may be null.
         */
        @JvmStatic
        fun c(
            text: String?,
            selectionBase: Int,
            selectionExtent: Int,
            composingBase: Int,
            composingExtent: Int,
        ): HashMap<String, Any?> {
            val state = HashMap<String, Any?>()
            state["text"] = text
            state["selectionBase"] = selectionBase
            state["selectionExtent"] = selectionExtent
            state["composingBase"] = composingBase
            state["composingExtent"] = composingExtent
            return state
        }

        /**
         * Double-checked locking: only the first callers take the class lock, and a single kind-0
         * instance is created and then returned on every later call.
         */
        @JvmStatic
        fun l(): l1_2 {
            if (i == null) {
                synchronized(l1_2::class.java) {
                    if (i == null) {
                        i = l1_2(0)
                    }
                }
            }
            return i!!
        }
    }
}
