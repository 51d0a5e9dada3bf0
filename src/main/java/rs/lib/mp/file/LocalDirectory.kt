package rs.lib.mp.file

/**
 * A folder on the device's own storage, by its path.
 */
class LocalDirectory(val path: String)
