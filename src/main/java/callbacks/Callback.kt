/*
 * Pairs an integer kind with an owner object and holds nothing else.
 */
package callbacks

class Callback(@JvmField val kind: Int, @JvmField val owner: Any?)
