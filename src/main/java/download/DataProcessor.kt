/*
 * Subclasses parse the whole downloaded body at once, as one byte array.
 */
package download

/**
 * Reads the body of a response loaded into memory by [HttpTask]; an exception thrown here fails
 * the task.
 */
abstract class DataProcessor {
    abstract fun process(data: ByteArray)
}
