/*
 * Answers isTvDevice by asking AppInfo on each read; nothing is cached.
 */
package yo.host

import c8.AppInfo

/**
 * What the app does differently on a TV.
 */
class AndroidTvFeatures {
    val isTvDevice: Boolean
        get() = AppInfo.isTv()
}
