package widgetselection

/**
 * The host's controller for the widget the user is setting up; made once the host is loaded.
 */
class WidgetSelectionController
