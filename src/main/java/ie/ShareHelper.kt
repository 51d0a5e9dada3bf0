package ie

/**
 * Shares the app's content through the platform; the platform UI makes it.
 */
interface ShareHelper
