/*
 * Declares the random calls that every implementation must supply: a java.util.Random, plus long
 * and int draws below a bound or within a range.
 */
package randombase

import java.util.Random

/**
 * A source of random numbers; upper bounds are exclusive.
 */
abstract class BaseRandom {
    abstract fun getJavaRandom(): Random

    abstract fun nextLongBelow(bound: Long): Long

    abstract fun nextLongInRange(origin: Long, bound: Long): Long

    abstract fun nextIntInRange(origin: Int, bound: Int): Int
}
