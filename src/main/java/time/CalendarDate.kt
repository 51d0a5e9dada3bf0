package time

import java.util.Calendar

/**
 * A calendar in a time zone and locale.
 */
class CalendarDate(val calendar: Calendar)
