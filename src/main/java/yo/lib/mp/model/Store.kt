/*
 * Lists the stores the app may be distributed through, including a beta channel.
 */
package yo.lib.mp.model

/**
 * The store the app was distributed through.
 */
enum class Store {
    PLAY_STORE,
    HUAWEI,
    AMAZON,
    RUSTORE,
    RUSTORE_TV,
    RUMARKET,
    NASHSTORE,
    APPBAZAR,
    APPLAND,
    SBER,
    SBER_PORTAL,
    BETA
}
