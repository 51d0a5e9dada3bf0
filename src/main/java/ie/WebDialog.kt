package ie

/**
 * A dialog that shows a titled HTML page; the platform UI makes it.
 */
interface WebDialog
