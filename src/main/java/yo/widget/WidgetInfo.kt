package yo.widget

/**
 * One home screen widget the user placed: its id, its kind and the location it shows.
 */
class WidgetInfo(val id: Int, val type: Int, val locationId: String)
