/*
 * Top-level shortcuts that forward to Localizer, so callers can translate a key or format a
 * pattern without naming the object.
 */
package i18n

fun localize(key: String): String = Localizer.translate(key)

// Named apart on the JVM from localize(String) above.
@JvmName("localizeReceiver")
fun String.localize(): String = Localizer.translate(this)

fun localizeFormat(pattern: String, vararg args: Any?): String = Localizer.format(pattern, *args)
