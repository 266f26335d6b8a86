/*
 * Tests flow composition and child lookup by bounds under Robolectric. The flow tests check three
 * things: a block's emissions come before a tail flow's, a failing block stops the tail from being
 * collected, and a collector kept past its block rejects later emits. They also check that a
 * predicate ends an upstream flow quietly while an exception thrown downstream still escapes
 * unchanged. The bounds test builds horizontal and vertical lanes of three children and queries
 * them, including after one child's position, inset and margin change. The tail's collection flag
 * is shared between cases, so it is reset before any check that depends on it.
 */
package io.sentry

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import flow.TailFlow
import flowblocks.FlowBlock
import flowblocks.FlowPredicate
import flowinternal.AbortFlowException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import recycler.BoundsCallback
import recycler.LayoutParams
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class FlowAndBoundsTest {
    /**
     * Set only by the tail's collect, which lets a test prove the tail never ran.
     */
    private var tailCollected = false
    private val tail = object : TailFlow {
        override suspend fun collect(collector: FlowCollector<Any?>) {
            tailCollected = true
            collector.emit(3)
            collector.emit(4)
        }
    }

    @Test
    fun blockRunsBeforeTheTail() = runBlocking {
        assertEquals(listOf(1, 2, 3, 4), l1_2(2, FlowBlock { it.emit(1); it.emit(2) }, tail).toList())
        // The first collection ran the tail, so the flag must be cleared before the failure case
        // is checked.
        tailCollected = false
        val failure = IOException("block failed")
        val thrown = try { l1_2(2, FlowBlock { throw failure }, tail).toList(); null } catch (e: IOException) { e }
        assertSame(failure, thrown)
        assertFalse(tailCollected)
        var kept: FlowCollector<Any?>? = null
        l1_2(2, FlowBlock { kept = it }, tail).toList()
        // The collector outlives its collection here, and a later emit through it is expected to
        // throw.
        assertThrows(IllegalStateException::class.java) { runBlocking { kept!!.emit(5) } }
        Unit
    }

    @Test
    fun predicateCutsTheFlowQuietly() = runBlocking {
        val produced = ArrayList<Int>()
        val source = l1_2(2, FlowBlock { for (i in 1..5) { produced += i; it.emit(i) } }, tail)
        assertEquals(listOf(1, 2), l1_2(3, source, FlowPredicate { (it as Int) < 3 }).toList())
        // Only 3 reaches the source's list after 1 and 2, so the source stops as soon as the
        // predicate first fails, before it reaches 4, 5 or the tail.
        assertEquals(listOf(1, 2, 3), produced)
        val downstream = AbortFlowException("downstream")
        val thrown = try { l1_2(3, source, FlowPredicate { true }).collect { throw downstream }; null } catch (e: AbortFlowException) { e }
        assertSame(downstream, thrown)
        // The list builds up across both collections: 1, 2 and 3 from the first, then 1 from the
        // second, which was stopped by the downstream throw.
        assertEquals(listOf(1, 2, 3, 1), produced)
    }

    // Three children at 0, 500 and 1000, each 400 long, along the orientation's axis of a parent 1080 long.
    private fun lane(orientation: Int): ViewGroup {
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        for (start in intArrayOf(0, 500, 1000)) {
            val child = View(parent.context)
            parent.addView(child)
            child.layoutParams = LayoutParams(400, 400)
            if (orientation == 0) {
                child.left = start
                child.right = start + 400
            } else {
                child.top = start
                child.bottom = start + 400
            }
        }
        // With the parent 1080 long, the third child, at 1000 to 1400, runs past the parent's end.
        if (orientation == 0) parent.right = 1080 else parent.bottom = 1080
        return parent
    }

    @Test
    fun childrenAreFoundByTheirBounds() {
        val fullyVisible = 0x6003
        val partlyVisible = 0x140
        val row = lane(0)
        val search = l1_2(BoundsCallback(0, row))
        assertSame(row.getChildAt(0), search.i(0, 3, fullyVisible, 0))
        assertSame(row.getChildAt(1), search.i(2, -1, fullyVisible, 0))
        assertSame(row.getChildAt(2), search.i(0, 3, 0, partlyVisible))
        assertNull(search.i(1, 1, fullyVisible, partlyVisible))
        val first = row.getChildAt(0)
        first.left = 4
        (first.layoutParams as LayoutParams).decorInsets.left = 4
        (first.layoutParams as LayoutParams).leftMargin = 8
        // The first child now starts at 4 and has a 4 inset and an 8 margin, so the same query is
        // expected to return the second child.
        assertSame(row.getChildAt(1), search.i(0, 3, fullyVisible, 0))

        val column = lane(1)
        column.setPadding(0, 16, 0, 0)
        assertSame(column.getChildAt(1), l1_2(BoundsCallback(1, column)).i(0, 3, fullyVisible, 0))
    }
}
