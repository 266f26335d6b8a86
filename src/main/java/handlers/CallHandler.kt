package handlers

import android.content.res.Resources
import dart.Reply
import io.sentry.l1_2
import messaging.MethodCall
import messaging.MethodCallHandler
import org.json.JSONObject

// Kind 27 answers the localization channel: the system string named by the call's "key", or null.
class CallHandler(@JvmField val kind: Int, @JvmField val owner: l1_2) : MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: Reply) {
        if (call.method != "Localization.getStringResource") {
            result.reply(null)
            return
        }
        val resources = Resources.getSystem()
        val id = resources.getIdentifier((call.arguments as JSONObject).getString("key"), "string", "android")
        result.reply(if (id == 0) null else resources.getString(id))
    }
}
