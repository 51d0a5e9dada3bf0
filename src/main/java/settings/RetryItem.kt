package settings

/**
 * The row shown when stations failed to load: the error and a button to try again.
 */
class RetryItem(val buttonText: String, val errorText: String) : ListItem(ItemType.TYPE_RETRY)
