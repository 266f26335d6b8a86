package recycler

import android.graphics.Rect
import android.view.ViewGroup

// Orientation 0 is horizontal, any other vertical.
class BoundsCallback(@JvmField val orientation: Int, @JvmField val layoutManager: ViewGroup)

class LayoutParams(width: Int, height: Int) : ViewGroup.MarginLayoutParams(width, height) {
    @JvmField
    val decorInsets = Rect()
}

/**
 * [flags] holds four 4-bit groups, for (childStart, rvStart) at bit 0, (childStart, rvEnd) at bit 4,
 * (childEnd, rvStart) at bit 8 and (childEnd, rvEnd) at bit 12. In each group 1 accepts greater,
 * 2 equal and 4 less, first against second; a group that is 0 is not tested.
 */
class BoundFlags {
    @JvmField
    var rvStart = 0

    @JvmField
    var rvEnd = 0

    @JvmField
    var childStart = 0

    @JvmField
    var childEnd = 0

    @JvmField
    var flags = 0

    fun boundsMatch(): Boolean =
        accepts(0, childStart, rvStart) && accepts(4, childStart, rvEnd) &&
            accepts(8, childEnd, rvStart) && accepts(12, childEnd, rvEnd)

    private fun accepts(shift: Int, first: Int, second: Int): Boolean {
        val group = (flags shr shift) and 0xF
        val relation = if (first > second) 1 else if (first == second) 2 else 4
        return group == 0 || group and relation != 0
    }
}
