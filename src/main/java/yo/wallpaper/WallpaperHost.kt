/*
 * A process-wide flag, false at start, that Java code reads and writes as a static field.
 */
package yo.wallpaper

object WallpaperHost {
    @JvmField
    var isHostInitialized = false
}
