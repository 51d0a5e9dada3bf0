/*
 * Gives the dimension resource ids that shared list items use for padding and corner radius; each
 * getter reads the generated R constant.
 */
package commonui

import yo.app.R

/**
 * Dimensions the shared list items read.
 */
object DimenIds {
    val landscape_tile_h_padding: Int
        get() = R.dimen.landscape_tile_h_padding

    val corner_radius: Int
        get() = R.dimen.corner_radius

    val itemPaddingLeft: Int
        get() = R.dimen.list_item_padding_left

    val itemPaddingRight: Int
        get() = R.dimen.list_item_padding_right

    val itemPaddingVertical: Int
        get() = R.dimen.list_item_padding_vertical
}
