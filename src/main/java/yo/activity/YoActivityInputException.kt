package yo.activity

/**
 * The activity's intent carries arguments that cannot be read.
 */
class YoActivityInputException(message: String) : Exception(message)
