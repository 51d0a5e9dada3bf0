/*
 * Translates keys through a replaceable map and works out the language from the JVM default
 * locale. Lookups never fail: translate() returns the key itself when it is missing, and find()
 * marks a missing key with null. Every language query reduces a locale string to a lower-case code
 * through normalizeLanguage(), and the RTL check compares that code with a fixed set. Replacing
 * the translations map therefore never changes currentLanguage() or rtl.
 */
package i18n

import java.util.Locale

/**
 * The app's strings are English keys. Localizer looks a key up in the table of the current
 * language and falls back to the key itself, so an untranslated string shows in English.
 */
object Localizer {
    /**
     * The current language's translations, English key to translated text; set from loaded data.
     */
    @JvmStatic
    var translations: Map<String, String> = emptyMap()

    /**
     * The task that loads the current language's translations, set by whoever starts it; null
     * when none is running.
     */
    @JvmStatic
    var loadTask: rs.lib.mp.task.Task? = null

    // Written right to left.
    private val RTL_LANGUAGES = setOf("ar", "fa", "he", "ur", "yi", "ps")

    // Java and older Android report these retired ISO codes.
    private val LEGACY_CODES = mapOf("iw" to "he", "in" to "id", "ji" to "yi")

    /**
     * Derived from the device locale, not from which translations are loaded. For "iw_IL",
     * normalization gives "he", which is in the set, so this is true.
     */
    @JvmStatic
    val rtl: Boolean
        get() = currentLanguage() in RTL_LANGUAGES

    @JvmStatic
    val isRtl: Boolean
        get() = rtl

    @JvmStatic
    fun translate(key: String): String = translations[key] ?: key

    @JvmStatic
    fun get(key: String): String = translate(key)

    /**
     * The key's translation in the current language, null when it has none.
     */
    @JvmStatic
    fun find(key: String): String? = translations[key]

    @JvmStatic
    fun localize(key: String): String = translate(key)

    /**
     * Translates [pattern], then puts args[i] in place of each "{i}".
     */
    @JvmStatic
    fun format(pattern: String, vararg args: Any?): String {
        var text = translate(pattern)
        // Each index is replaced everywhere in the text, in turn, so "{0} of {1}" with args 3 and
        // 5 gives "3 of 5". A null arg becomes "null", and a placeholder with no matching arg
        // stays as written.
        args.forEachIndexed { i, arg -> text = text.replace("{$i}", arg.toString()) }
        return text
    }

    @JvmStatic
    fun submitLabel(): String = translate("Submit")

    /**
     * The device locale as "language_COUNTRY", or just the language when it has no country.
     */
    @JvmStatic
    fun getLocale(): String {
        val locale = Locale.getDefault()
        // A locale with no country gives just "en" rather than "en_".
        return if (locale.country.isEmpty()) locale.language else locale.language + "_" + locale.country
    }

    @JvmStatic
    fun currentLanguage(): String = languageOf(getLocale())

    @JvmStatic
    fun languageOf(locale: String): String = normalizeLanguage(locale)

    @JvmStatic
    fun toLanguageCode(locale: String): String = normalizeLanguage(locale)

    @JvmStatic
    fun normalize(language: String): String = normalizeLanguage(language)

    /**
     * The lower-case language code of [language], which may carry a country ("en_US", "en-US");
     * retired codes ("iw") become the current ones ("he").
     */
    @JvmStatic
    fun normalizeLanguage(language: String): String {
        // Splitting on both separators covers "pt_BR" and "pt-BR", each giving "pt".
        // lowercase(Locale.ROOT) avoids locale-specific case rules such as the Turkish dotless i.
        val code = language.substringBefore('_').substringBefore('-').lowercase(Locale.ROOT)
        // Only the retired codes in LEGACY_CODES are mapped; every other code passes through
        // unchanged.
        return LEGACY_CODES[code] ?: code
    }
}
