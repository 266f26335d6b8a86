package collectors

import flowblocks.FlowPredicate
import flowinternal.AbortFlowException
import kotlinx.coroutines.flow.FlowCollector

// Emits while the predicate holds; the first value that fails it aborts the flow.
class PredicateCollector(private val predicate: FlowPredicate, private val collector: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (!predicate.test(value)) {
            throw AbortFlowException(this)
        }
        collector.emit(value)
    }
}
