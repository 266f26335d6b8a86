/*
 * Suspending functional interfaces: a block run against a collector, and a test of a value.
 */
package flowblocks

import kotlinx.coroutines.flow.FlowCollector

fun interface FlowBlock {
    suspend fun run(collector: FlowCollector<Any?>)
}

fun interface FlowPredicate {
    suspend fun test(value: Any?): Boolean
}
