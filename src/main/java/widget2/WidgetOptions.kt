/*
 * Holds a widget's minimum and maximum width and height. They are either given directly or read
 * from an AppWidgetManager options bundle, where a missing key reads as 0. On API 31 and later the
 * bundle's size list is kept as well. copy duplicates the four numbers but shares the same sizes
 * list.
 */
package widget2

import android.appwidget.AppWidgetManager
import android.os.Build
import android.os.Bundle
import android.os.Parcelable

class WidgetOptions private constructor() {
    @JvmField
    var minWidth = 0
    @JvmField
    var minHeight = 0
    @JvmField
    var maxHeight = 0
    @JvmField
    var maxWidth = 0
    var sizes: List<Parcelable>? = null
        private set

    /**
     * The parameter order is minWidth, minHeight, maxWidth, maxHeight, which differs from the
     * order of the assignments.
     */
    constructor(minWidth: Int, minHeight: Int, maxWidth: Int, maxHeight: Int) : this() {
        this.minWidth = minWidth
        this.minHeight = minHeight
        this.maxHeight = maxHeight
        this.maxWidth = maxWidth
    }

    constructor (options: Bundle) : this() {
        maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 0)
        minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0)
        maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0)
        minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0)
        // OPTION_APPWIDGET_SIZES exists only from API 31, so sizes stays null below that.
        if (Build.VERSION.SDK_INT >= 31) {
            sizes = options.getParcelableArrayList(AppWidgetManager.OPTION_APPWIDGET_SIZES)
        }
    }

    fun copy(): WidgetOptions {
        val copy = WidgetOptions()
        copy.minWidth = minWidth
        copy.minHeight = minHeight
        copy.maxHeight = maxHeight
        copy.maxWidth = maxWidth
        // This assigns the same list reference, so both objects share it.
        copy.sizes = sizes
        return copy
    }

    fun hasMinWidth(): Boolean {
        // 0 is the bundle default for a missing key, so it stands for no minimum width.
        return minWidth != 0
    }

    override fun toString(): String {
        return String.format(
            "WidgetOptions:maxW=%d,maxH=%d,minW=%d,minH=%d, hasSizes=%b",
            maxWidth, maxHeight, minWidth, minHeight, !sizes.isNullOrEmpty()
        )
    }
}
