/*
 * Single-method callback that receives an answer of any type.
 */
package dart

fun interface Reply {
    fun reply(reply: Any?)
}
