/*
 * Picks a scale for a count and formats it with a shortened suffix, rounding down.
 */
package app.util

import java.math.RoundingMode
import java.text.DecimalFormat

enum class Magnitude(initialDivisor: Int, private val formatter: DecimalFormat?) {
    MLRDS(1_000_000_000, null),
    MILLIONS(1_000_000, DecimalFormat("#.##M")),
    THOUSANDS(1_000, DecimalFormat("#.#k")),
    SMALL(0, null);

    val divisor: Long = initialDivisor.toLong()

    init {
        formatter?.roundingMode = RoundingMode.FLOOR
    }

    fun format(value: Long): String {
        if (this == SMALL) return String.format("%d", value)
        if (this == MLRDS) return String.format("\u221e")
        val displayValue = value / divisor.toDouble()
        return formatter?.format(displayValue) ?: value.toString()
    }

    companion object {
        /**
         * Entries are tried from largest divisor down: 2,500,000 gives MILLIONS and prints 2.5M,
         * 1,999 gives THOUSANDS and prints 1.9k, and 1,000,000,000 or more gives MLRDS.
         */
        fun fromValue(value: Long): Magnitude {
            for (magnitude in entries) {
                if (magnitude.divisor <= value) return magnitude
            }
            return SMALL
        }
    }
}
