package util

object StringUtil {
    @JvmStatic
    fun fromBoolean(value: Boolean): String = if (value) "true" else "false"
}
