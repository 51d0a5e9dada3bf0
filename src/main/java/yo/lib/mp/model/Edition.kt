/*
 * Lists the two editions the app can be built as, free and unlimited.
 */
package yo.lib.mp.model

/**
 * The edition the app was built as.
 */
enum class Edition {
    FREE,
    UNLIMITED
}
