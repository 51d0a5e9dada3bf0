package tv.landscape.organizer

import androidx.leanback.widget.RowHeaderPresenter

/**
 * Shows the title of a category row in the browse screen's header list.
 */
class CategoryHeaderPresenter : RowHeaderPresenter()
