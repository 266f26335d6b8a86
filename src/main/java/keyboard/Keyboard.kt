package keyboard

import android.view.KeyCharacterMap
import android.view.KeyEvent
import dart.Reply
import org.json.JSONObject

interface KeyResponder {
    fun handleEvent(event: KeyEvent, callback: KeyHandledCallback)
}

fun interface KeyHandledCallback {
    fun onKeyEventHandled(handled: Boolean)
}

class CharacterCombiner {
    private var pendingAccent = 0

    // A dead key is kept until the next code point, which is combined with it when the two make
    // one character.
    fun applyCombiningCharacter(codePoint: Int): Char {
        if (codePoint and KeyCharacterMap.COMBINING_ACCENT != 0) {
            val accent = codePoint and KeyCharacterMap.COMBINING_ACCENT_MASK
            pendingAccent = if (pendingAccent == 0) accent else KeyCharacterMap.getDeadChar(pendingAccent, accent)
            return accent.toChar()
        }
        var character = codePoint.toChar()
        if (pendingAccent != 0) {
            val combined = KeyCharacterMap.getDeadChar(pendingAccent, codePoint)
            if (combined > 0) {
                character = combined.toChar()
            }
            pendingAccent = 0
        }
        return character
    }
}

// Kind 1 reads "handled" from the framework's JSON answer and passes it to the adapter in target;
// kind 0 passes it to the KeyHandledCallback in target.
class ReplyAdapter(@JvmField val kind: Int, @JvmField val target: Any) : Reply {
    override fun reply(reply: Any?) {
        when (kind) {
            1 -> (target as ReplyAdapter).reply((reply as? JSONObject)?.optBoolean("handled") ?: false)
            else -> (target as KeyHandledCallback).onKeyEventHandled(reply as Boolean)
        }
    }
}
