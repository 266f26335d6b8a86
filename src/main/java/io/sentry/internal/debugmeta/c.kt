package io.sentry.internal.debugmeta

import basic.BasicChannel
import dart.Reply
import io.sentry.l1_2

// The reply handed to a basic channel's handler: encodes the answer with the channel's codec and
// passes the bytes on. A handler may answer once.
class c(private val owner: l1_2, private val reply: Reply, @JvmField val kind: Int, private var replied: Boolean) : Reply {
    override fun reply(reply: Any?) {
        if (replied) {
            throw IllegalStateException("Reply already submitted")
        }
        replied = true
        this.reply.reply((owner.h as BasicChannel).codec.encodeMessage(reply))
    }
}
