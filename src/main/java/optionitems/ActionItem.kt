package optionitems

/**
 * An item that starts an action when picked; the screen's owner handles it by id.
 */
class ActionItem(id: String, title: String?) : OptionItem(id, title)
