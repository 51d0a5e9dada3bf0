/*
 * Holds the top-level option items of a screen and forwards change events from them to onChange.
 * Subclasses fill items through addNode inside buildItems.
 */
package settingsscreen

import optionitems.GroupItem
import optionitems.OptionItem
import rs.lib.mp.event.EventListener
import rs.lib.mp.ui.DisposableObject
import yo.lib.mp.model.YoModel

abstract class OptionsScreenBase : DisposableObject() {
    val items: MutableList<OptionItem> = ArrayList()
    var onChange: (() -> Unit)? = null

    private val nodeListener = NodeChangeListener<OptionItem>()

    /**
     * The event payload is cast but not used further; every change simply triggers onChange.
     */
    private inner class NodeChangeListener<T : OptionItem> : EventListener<Any?> {
        override fun onEvent(event: Any?) {
            @Suppress("UNCHECKED_CAST")
            onNodeChanged(event as T)
        }

        fun onNodeChanged(node: T) {
            onChange?.invoke()
        }
    }

    /**
     * Title to be displayed for this screen.
     */
    abstract val title: String

    abstract fun buildItems()

    /**
     * Only the node passed here gets the listener; children added to a group are not subscribed by
     * this call.
     */
    fun addNode(node: OptionItem) {
        items.add(node)
        node.event.add(nodeListener)
    }

    /**
     * Searches the top-level items and the direct children of groups, one level deep. A group's
     * children are checked before the group's own id, and the first match wins.
     */
    fun findNode(id: String): OptionItem? {
        for (node in items) {
            if (node is GroupItem) {
                val children = node.children
                for (child in children) {
                    if (child.id == id) {
                        return child
                    }
                }
            }
            if (node.id == id) {
                return node
            }
        }
        return null
    }

    fun requireNode(id: String): OptionItem {
        return checkNotNull(findNode(id))
    }

    fun applyOptions() {
        YoModel.options.apply()
    }

    fun refreshNodes() {
        for (node in items) {
            if (node is GroupItem) {
                node.refresh()
                val children = node.children
                for (child in children) {
                    child.refresh()
                }
            } else {
                node.refresh()
            }
        }
    }

    /**
     * Only group items are disposed, but the listener is removed from every item.
     */
    fun clear() {
        for (node in items) {
            if (node is GroupItem) {
                node.dispose()
            }
            node.event.remove(nodeListener)
        }
        items.clear()
    }

    override fun onDispose() {
        clear()
        onChange = null
    }

    companion object {
    }

}
