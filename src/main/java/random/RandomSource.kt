/*
 * Wraps a BaseRandom and reads its java.util.Random. The static nextFloat narrows a double from
 * the one shared instance.
 */
package random

import randombase.BaseRandom

/**
 * Random numbers for the app, drawn from a [BaseRandom]; the shared instance uses the calling
 * thread's generator.
 */
class RandomSource(private val random: BaseRandom) {

    /**
     * Uniform in [0, 1).
     */
    fun nextDouble(): Double = random.getJavaRandom().nextDouble()

    companion object {
        // Created once, when the class is loaded, and used from every thread.
        @JvmStatic
        val instance: RandomSource = RandomSource(ThreadLocalRandomSource())

        /**
         * Uniform in [0, 1), from the shared instance.
         */
        @JvmStatic
        fun nextFloat(): Float = instance.nextDouble().toFloat()
    }
}
