/*
 * Repeatable index picker that avoids recently picked indexes.
 */
package util

import kotlin.random.Random

/**
 * Picks indexes 0 until size in a repeatable random order (the same seed gives the same order).
 * An index is not picked again while it is among the last window picks; after cycle picks the
 * history is forgotten, so window = cycle = size walks through shuffles of all indexes.
 */
class SpriteOrder(private val size: Int, private val window: Int, private val cycle: Int, seed: Float) {
    private val random = Random(seed.toRawBits())
    private val recent = ArrayDeque<Int>()
    private var picks = 0

    fun nextIndex(): Int {
        // After cycle picks the history is dropped, so the first pick of a new cycle may repeat
        // the one before it.
        if (picks == cycle) {
            recent.clear()
            picks = 0
        }
        val free = (0 until size).filter { it !in recent }
        // With every index recent (window at least size) any index may come; a size of 0 makes
        // nextInt throw.
        val index = if (free.isEmpty()) random.nextInt(size) else free[random.nextInt(free.size)]
        recent.addLast(index)
        if (recent.size > window) recent.removeFirst()
        picks++
        return index
    }
}
