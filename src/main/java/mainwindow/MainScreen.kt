package mainwindow

import p7.Control
import prompt.AlarmPrompt

/**
 * The screen of the main window over the landscape: the top bar (the header), the weather panel
 * and the toast telling the outcome of a weather report. It takes the stage's size; the controls
 * that reach the main window's view are made by [createControls] once that view is set.
 */
class MainScreen : Control() {
    @JvmField
    val topBar = TopBar()

    @JvmField
    val weatherPanel = WeatherPanel()

    @JvmField
    val reportToast = ReportToast()

    /**
     * The prompt shown over the landscape while an alarm rings.
     */
    val alarmPrompt = AlarmPrompt()

    init {
        name = "screen"
        addChild(weatherPanel)
        addChild(topBar)
    }

    fun createControls() {
        topBar.createButtons()
    }

    override fun updateLayout() {
        topBar.width = width
        topBar.validate()
        weatherPanel.y = topBar.y + topBar.height
    }

    /**
     * The text the report toast shows when it is next started.
     */
    fun setReportText(text: String) {
        reportToast.text = text
    }
}
