/*
 * A null-safe equality check that Java code can call as a static method.
 */
package n8

object EqualsUtil {
    /**
     * Null-safe equality: two nulls are equal, a null and a value are not.
     */
    @JvmStatic
    fun areEqual(a: Any?, b: Any?): Boolean = if (a == null) b == null else a == b
}
