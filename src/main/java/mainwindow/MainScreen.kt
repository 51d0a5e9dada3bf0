package mainwindow

import prompt.AlarmPrompt
import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * The screen of the main window over the landscape: the top bar, the weather panel and the toast
 * telling the outcome of a weather report.
 */
class MainScreen : DisplayObjectContainer() {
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

    /**
     * The text the report toast shows when it is next started.
     */
    fun setReportText(text: String) {
        reportToast.text = text
    }
}
