/*
 * Both picks draw one float from RandomSource and scale it to the list.
 */
package random

/**
 * Random picks from lists.
 */
object RandomUtil {
    /**
     * Picks an item with a chance in proportion to its weight and runs its provider.
     */
    fun pickWeighted(items: List<WeightedItem>): Any {
        // Example: weights 1 and 3 give r in [0, 4). With r = 2.5, r is 1.5 after the first item
        // and -1.5 after the second, so the second item is picked.
        var r = RandomSource.nextFloat() * items.sumOf { it.weight.toDouble() }.toFloat()
        for (item in items) {
            r -= item.weight
            if (r < 0) return item.provider.run()
        }
        // Reached only when float rounding leaves r at or above zero.
        return items.last().provider.run()
    }

    /**
     * The coerce keeps the index in range when the float rounds up to 1.
     */
    fun pick(values: IntArray): Int = values[(RandomSource.nextFloat() * values.size).toInt().coerceAtMost(values.size - 1)]
}
