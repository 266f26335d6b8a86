/*
 * Robolectric tests that drive the channel classes through a DartExecutor. Each test registers
 * handlers or sinks on it, plays Dart through ask, and checks both the decoded replies and the
 * messages recorded in its sent list. The tests cover event streams, basic channels, key events,
 * sound pool logging, text input, process text and localization.
 */
package io.sentry

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.media.AudioAttributes
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import audio.AudioContext
import audio.AudioPlugin
import basic.BasicChannel
import dart.DartExecutor
import events.EventStreams
import messaging.JsonCodec
import messaging.MessageCodec
import messaging.StandardCodec
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import soundpool.SoundPoolWrapper
import systemchannels.ChannelHandler
import systemchannels.KeyEventChannel
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class ChannelsTest {
    /**
     * Passed wherever a Messenger is expected. The tests read outgoing messages from its sent list
     * and push incoming ones in through dispatch.
     */
    private val dart = DartExecutor()
    private val json = JsonCodec.INSTANCE
    private val standard = StandardCodec.INSTANCE

    // Plays Dart: sends the message on the channel and gives back the decoded answer.
    private fun ask(channel: String, codec: MessageCodec, message: Any?): Any? {
        // The marker stays in place when no reply comes, so a missing answer can be told apart
        // from a null one.
        var answer: Any? = "no reply"
        dart.dispatch(channel, codec.encodeMessage(message)) { answer = codec.decodeMessage(it as ByteBuffer?) }
        return answer
    }

    /**
     * Each sent entry is read as channel, buffer and reply; this decodes every buffer, in send
     * order.
     */
    private fun sentToDart(codec: MessageCodec) = dart.sent.map { codec.decodeMessage(it.second) }

    @Test
    fun eventStreamSendsOnlyWhileListenedTo() {
        val events = l1_2(EventStreams(dart, "events", standard))
        // Posted before any listen, so no sink exists yet and nothing is expected to reach Dart.
        events.s("audio.onLog", hashMapOf("value" to "before"))
        // A success envelope with a null result decodes to a one-element list holding null.
        assertEquals(listOf(null), ask("events", standard, arrayListOf("listen", null)))
        events.s("audio.onLog", hashMapOf("value" to "x"))
        events.s("audio.onLog", hashMapOf())
        // The expected third message has the three-element shape of encodeErrorEnvelope: code,
        // message and details.
        events.g("code", "message", "details")
        assertEquals(listOf(null), ask("events", standard, arrayListOf("cancel", null)))
        // Expected to be dropped, because cancel ended the sink.
        events.s("audio.onLog", hashMapOf("value" to "after"))
        val expected = listOf(
            listOf(mapOf("value" to "x", "event" to "audio.onLog")),
            listOf(mapOf("event" to "audio.onLog")),
            listOf("code", "message", "details"),
        )
        assertEquals(expected, sentToDart(standard))
        // A second cancel finds no active sink and is answered with an error envelope, a
        // three-element list.
        assertEquals(3, (ask("events", standard, arrayListOf("cancel", null)) as List<*>).size)
    }

    @Test
    fun basicChannelHandsMessagesToItsHandler() {
        val channel = BasicChannel(dart, "basic", json)
        // JsonCodec decodes the incoming map into a JSONObject.
        channel.setMessageHandler { message, reply -> reply.reply("got " + (message as JSONObject).getString("a")) }
        assertEquals("got b", ask("basic", json, mapOf("a" to "b")))
        channel.setMessageHandler { _, _ -> throw IllegalStateException("handler failed") }
        // A null answer, rather than the marker, means a reply with no bytes still comes back when
        // the handler throws.
        assertNull(ask("basic", json, mapOf("a" to "b")))
    }

    @Test
    fun keyEventsGoToTheFrameworkAndItsAnswerComesBack() {
        val handled = ArrayList<Boolean>()
        val keys = l1_2(KeyEventChannel(dart))
        keys.handleEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)) { handled += it }
        keys.handleEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)) { handled += it }
        keys.handleEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)) { handled += it }
        keys.handleEvent(KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A)) { handled += it }
        // One of the four events is expected to be answered false at once, before Dart replies to
        // anything.
        assertEquals(listOf(false), handled)
        // The other three events all go out on the key event channel.
        assertEquals(listOf("flutter/keyevent"), dart.sent.map { it.first }.distinct())
        val (down, up) = sentToDart(json).map { it as JSONObject }
        // 29 is KeyEvent.KEYCODE_A. The JSON carries the type, key map, key code and character.
        assertEquals(listOf("keydown", "android", 29, "a"), listOf("type", "keymap", "keyCode", "character").map(down::get))
        assertEquals("keyup", up.getString("type"))
        dart.sent[0].third!!.reply(json.encodeMessage(mapOf("handled" to true)))
        dart.sent[1].third!!.reply(json.encodeMessage(mapOf("handled" to false)))
        // A null answer is expected to count as not handled.
        dart.sent[2].third!!.reply(null)
        // Each later callback fires once, in the order Dart answers, after the immediate false.
        assertEquals(listOf(false, true, false, false), handled)
    }

    @Test
    fun soundPoolsArePerAttributesAndLogToDart() {
        val events = l1_2(EventStreams(dart, "audio", standard))
        ask("audio", standard, arrayListOf("listen", null))
        val plugin = l1_2(AudioPlugin(Handler(Looper.getMainLooper()), events))
        // Two of the three contexts share both usage and content type.
        plugin.f(AudioContext(AudioAttributes.USAGE_MEDIA, AudioAttributes.CONTENT_TYPE_MUSIC))
        plugin.f(AudioContext(AudioAttributes.USAGE_MEDIA, AudioAttributes.CONTENT_TYPE_MUSIC))
        plugin.f(AudioContext(AudioAttributes.USAGE_ALARM, AudioAttributes.CONTENT_TYPE_MUSIC))
        val pools = (plugin.h as Map<*, *>).values.map { (it as SoundPoolWrapper).pool }
        // Two distinct usage and content pairs are expected to give two pools, so the repeated
        // pair gets no new pool.
        assertEquals(2, pools.size)
        val sampleId = pools[0].load("/sounds/click.ogg", 1)
        shadowOf(pools[0]).notifyPathLoaded("/sounds/click.ogg", true)
        // LoadCompleteListener reports loads by posting to the plugin's handler on the main
        // looper. Idling that looper runs the posted work before the logs are read.
        shadowOf(Looper.getMainLooper()).idle()
        val logs = sentToDart(standard).map { ((it as List<*>)[0] as Map<*, *>)["value"] as String }
        // Two creation logs, one per pool, plus one load log.
        assertEquals(3, logs.size)
        assertTrue(logs[0].startsWith("Create SoundPool with") && logs[1].startsWith("Create SoundPool with"))
        assertTrue(logs[2].contains("sample $sampleId"))
    }

    @Test
    fun textInputShowsAndHidesTheKeyboard() {
        val context = RuntimeEnvironment.getApplication()
        val inputMethodManager = context.getSystemService(InputMethodManager::class.java)
        val channel = l1_2(dart, 11)
        l1_2(View(context), inputMethodManager, channel.h as ChannelHandler)
        // JsonCodec decodes the envelope to a JSONArray, which the test compares by its text.
        assertEquals("[null]", ask("flutter/textinput", json, mapOf("method" to "TextInput.show")).toString())
        assertTrue(shadowOf(inputMethodManager).isSoftInputVisible)
        assertEquals("[null]", ask("flutter/textinput", json, mapOf("method" to "TextInput.hide")).toString())
        assertFalse(shadowOf(inputMethodManager).isSoftInputVisible)
        val state = mapOf("text" to "hi", "selectionBase" to 1, "selectionExtent" to 2, "composingBase" to -1, "composingExtent" to -1)
        assertEquals(state, l1_2.c("hi", 1, 2, -1, -1))
    }

    @Test
    fun processTextListsTheActivitiesThatTakeText() {
        val packageManager = RuntimeEnvironment.getApplication().packageManager
        l1_2(dart, packageManager)
        val query = arrayListOf("ProcessText.queryTextActions", null)
        // With no matching activity, the answer is a success envelope around an empty map.
        assertEquals(listOf(emptyMap<String, String>()), ask("flutter/processtext", standard, query))
        val translate = ResolveInfo()
        translate.activityInfo = ActivityInfo()
        translate.activityInfo.name = "io.sentry.Translate"
        translate.nonLocalizedLabel = "Translate"
        // The registered intent matches the one ChannelHandler queries, by both action and
        // plain-text type.
        shadowOf(packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain"), translate)
        assertEquals(listOf(mapOf("io.sentry.Translate" to "Translate")), ask("flutter/processtext", standard, query))
    }

    @Test
    fun localizationAnswersSystemStrings() {
        l1_2(dart, 0)
        val call = { key: String -> mapOf("method" to "Localization.getStringResource", "args" to mapOf("key" to key)) }
        // ok names a system string resource whose text is OK. An unknown key resolves to
        // identifier 0, so CallHandler answers null.
        assertEquals("[\"OK\"]", ask("flutter/localization", json, call("ok")).toString())
        assertEquals("[null]", ask("flutter/localization", json, call("no_such_string")).toString())
    }
}
