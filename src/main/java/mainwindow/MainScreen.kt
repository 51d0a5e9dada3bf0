package mainwindow

import app.ui.buttons.RadarButton
import app.ui.buttons.ReportWeatherButton
import app.ui.buttons.SetHomeButton
import main.MainView
import p7.Control
import prompt.AlarmPrompt
import yo.lib.mp.model.location.moment.MomentModel
import timebar.TimeBar
import ui.Button
import yo.lib.mp.model.location.Location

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

    /**
     * The round buttons along the right edge (radar, weather report) and the set-home button.
     */
    val buttons = ArrayList<Button>()

    /**
     * The time bar along the bottom, moving the moment.
     */
    lateinit var timeBar: TimeBar
        private set

    /**
     * Makes the header's buttons, binds the weather panel to the moment model at the location and
     * puts the buttons of the main view on the screen.
     */
    fun createControls(view: MainView, momentModel: MomentModel, location: Location) {
        topBar.createButtons()
        weatherPanel.bind(momentModel, location)
        timeBar = TimeBar(momentModel.moment, location, app.App.getContext().getAtlas())
        addChild(timeBar)
        for (button in listOf(RadarButton(view), ReportWeatherButton(view), SetHomeButton(view))) {
            buttons.add(button)
            addChild(button)
        }
    }

    override fun updateLayout() {
        topBar.width = width
        topBar.validate()
        weatherPanel.y = topBar.y + topBar.height
        if (::timeBar.isInitialized) {
            timeBar.width = width
            timeBar.y = height - timeBar.height
        }
        var y = weatherPanel.y
        for (button in buttons) {
            button.validate()
            button.x = width - button.width
            button.y = y
            if (button.visible) y += button.height
        }
    }

    /**
     * The text the report toast shows when it is next started.
     */
    fun setReportText(text: String) {
        reportToast.text = text
    }
}
