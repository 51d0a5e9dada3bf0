/*
 * Backs BaseRandom with the calling thread's own ThreadLocalRandom, so each thread draws from its
 * own generator.
 */
package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import randombase.BaseRandom

class ThreadLocalRandomSource : BaseRandom() {
    override fun getJavaRandom(): Random = ThreadLocalRandom.current()
    /**
     * Bounds are exclusive; ThreadLocalRandom throws IllegalArgumentException for a bound that is
     * not positive.
     */
    override fun nextLongBelow(bound: Long): Long = ThreadLocalRandom.current().nextLong(bound)
    override fun nextLongInRange(origin: Long, bound: Long): Long = ThreadLocalRandom.current().nextLong(origin, bound)
    override fun nextIntInRange(origin: Int, bound: Int): Int = ThreadLocalRandom.current().nextInt(origin, bound)
}
