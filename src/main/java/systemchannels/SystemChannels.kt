/*
 * KeyEventChannel is a JSON BasicChannel on the key event channel. ChannelHandler answers method
 * calls by kind. Kind 13 shows or hides the soft keyboard for a view. Any other kind lists the
 * activities that take ACTION_PROCESS_TEXT for plain text, whatever method was called.
 */
package systemchannels

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import basic.BasicChannel
import dart.Reply
import io.sentry.l1_2
import messaging.JsonCodec
import messaging.MethodCall
import messaging.MethodCallHandler
import messaging.Messenger

class KeyEventChannel(messenger: Messenger) {
    @JvmField
    val channel = BasicChannel(messenger, "flutter/keyevent", JsonCodec.INSTANCE)
}

// Kind 13 handles the text input channel for the plugin in target; kind 5 the process text channel.
class ChannelHandler(@JvmField val kind: Int, @JvmField val owner: l1_2) : MethodCallHandler {
    @JvmField
    var target: l1_2? = null

    override fun onMethodCall(call: MethodCall, result: Reply) {
        when (kind) {
            13 -> {
                // target must be set before a kind 13 call arrives; if it is null, this cast
                // throws.
                val plugin = target as l1_2
                val view = plugin.h as View
                val inputMethodManager = plugin.g as InputMethodManager
                when (call.method) {
                    "TextInput.show" -> inputMethodManager.showSoftInput(view, 0)
                    "TextInput.hide" -> inputMethodManager.hideSoftInputFromWindow(view.applicationWindowToken, 0)
                }
                // Every text input call, known or not, is answered with null.
                result.reply(null)
            }
            else -> {
                // Maps each activity that takes plain text to process to its label.
                val packageManager = owner.g as PackageManager
                val intent = Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                val actions = HashMap<String, String>()
                for (info in packageManager.queryIntentActivities(intent, 0)) {
                    // Entries are keyed by activity class name, so if two entries share a name,
                    // only the later label is kept.
                    actions[info.activityInfo.name] = info.loadLabel(packageManager).toString()
                }
                result.reply(actions)
            }
        }
    }
}
