/*
 * Exposes view resource ids as static fields, so Java code reads them without going through the
 * object instance.
 */
package ui

import yo.app.R

/**
 * View ids of the weather settings screen.
 */
object UiIds {
    @JvmField val toolbar = R.id.toolbar
    @JvmField val recyclerView = R.id.recycler_view
    @JvmField val title = R.id.title
    @JvmField val summary = R.id.summary
    @JvmField val radio = R.id.radio
    @JvmField val mapButton = R.id.map_button
    @JvmField val retryButton = R.id.retry_button
    @JvmField val progress = R.id.progress
}
