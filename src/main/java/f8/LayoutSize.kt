/*
 * Output holder that measure overwrites; both fields start at zero.
 */
package f8

/**
 * The size a layout arrived at.
 */
class LayoutSize {
    var width = 0f
    var height = 0f
}
