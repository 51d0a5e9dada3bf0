/*
 * Lets a fragment handle the back press before its host does.
 */
package ui

/**
 * A fragment that is offered the back press first; true when it consumed it.
 */
interface BackPressFragment {
    fun onBackPressed(): Boolean
}
