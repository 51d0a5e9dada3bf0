/*
 * propertyAttrs is the array to pass when obtaining the TypedArray. The two ints are indexes into
 * that TypedArray, not attribute ids.
 */
package res

import yo.app.R

/**
 * The PropertyView attribute set and the indexes of its attributes in a TypedArray read with it.
 */
object StyleableIds {
    val propertyAttrs: IntArray
        get() = R.styleable.PropertyView

    val summaryVisible: Int
        get() = R.styleable.PropertyView_summaryVisible

    val switchSummaryVisible: Int
        get() = R.styleable.PropertyView_switchSummaryVisible
}
