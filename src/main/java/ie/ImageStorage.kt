package ie

/**
 * Where the platform keeps the images the app saves for the user; the platform UI makes it.
 */
interface ImageStorage
