/*
 * Callbacks for the preview's size and the current selection on the configuration screen.
 */
package listener

/**
 * Told about the configuration screen's widget preview: its size in dp, and the item picked.
 */
interface ConfigListener {
    fun onSizeChanged(widthDp: Int, heightDp: Int)

    fun onSelected(selectedIndex: Int)
}
