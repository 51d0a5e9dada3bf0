/*
 * Lays out the main window's controls over the landscape: the top bar, the weather panel pushed
 * down by contentHeight, the time bar at the bottom and a column of round buttons down the right
 * edge. The editor parts (the landscape nest, the glass layer and the bottom bar) are made lazily
 * on first access and inserted at fixed places in the child list, so each sits under or over the
 * permanent controls. updateLayout places everything, lays out the editor parts and then
 * dispatches onAfterLayout. createControls must run before the time bar is used, because timeBar
 * is lateinit.
 */
package mainwindow

import app.ui.buttons.RadarButton
import app.ui.buttons.ReportWeatherButton
import app.ui.buttons.SetHomeButton
import main.MainView
import landscape.Landscape
import landscape.LandscapeNest
import layout.LinearLayout
import p7.Control
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.GlassLayer
import rs.lib.mp.ui.LayoutContainer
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

    /**
     * The landscape the window shows, set by the scene.
     */
    var landscapeHost: LandscapeHost.HostedLandscape? = null

    /**
     * Backing fields for the editor parts; each stays null until it is first requested.
     */
    private var nestOrNull: LandscapeNest? = null
    private var glassOrNull: GlassLayer? = null
    private var bottomBarOrNull: DisplayObjectContainer? = null

    /**
     * Holds the landscape's controls and its pan under the screen's controls; made when an editor
     * first asks, as the layer the screen's other children lie over.
     */
    private val nest: LandscapeNest
        get() = nestOrNull ?: LandscapeNest { landscapeHost?.getLandscape() }.also {
            nestOrNull = it
            // Inserted at index 0, under every other child, and laid out at once so it takes the
            // screen's size before the next layout.
            addChildAt(it, 0)
            layoutEditorParts()
        }

    /**
     * The clear layer over the landscape, right above the nest; an editor's marks go right above
     * it.
     */
    val glass: GlassLayer
        get() = glassOrNull ?: GlassLayer().also {
            glassOrNull = it
            // Reading nest here creates the nest if it does not exist yet, so the glass always
            // lands right above it; with the nest at index 0, the glass goes to index 1.
            addChildAt(it, children.indexOf(nest) + 1)
        }

    /**
     * What the screen shows over the landscape under the toolbar, hidden while an editor works on
     * it: the weather panel.
     */
    val content: WeatherPanel
        get() = weatherPanel

    /**
     * The header along the top.
     */
    val toolbar: TopBar
        get() = topBar

    /**
     * The height an editor's content takes under the toolbar; the weather panel moves down by it.
     */
    var contentHeight = 0

    /**
     * Space kept under the bottom bar.
     */
    val bottomMargin: Float
        get() = 16f * (stage?.getUiManager()?.getDpScale() ?: 1f)

    private val bottomContainer = LayoutContainer(LinearLayout())
    private val onAfterLayout = Signal<Event?>()
    private var isEditMode = false
    private var editKind = 0

    init {
        name = "screen"
        addChild(weatherPanel)
        addChild(topBar)
        addChild(alarmPrompt)
    }

    /**
     * Throws IllegalStateException with this message when there is no host or no landscape.
     */
    fun getLandscape(): Landscape = checkNotNull(landscapeHost?.getLandscape()) { "no landscape on the screen" }

    fun landscape(): Landscape = getLandscape()

    fun landscapeNest(): LandscapeNest = nest

    /**
     * The bar along the bottom that holds the bottom container; made when an editor first asks.
     */
    fun getBottomBar(): DisplayObjectContainer = bottomBarOrNull ?: DisplayObjectContainer().also {
        bottomBarOrNull = it
        it.addChild(bottomContainer)
        // Added over the current children, so the bar draws above the controls that were added
        // before it.
        addChild(it)
        layoutEditorParts()
    }

    /**
     * Where an editor puts its buttons and messages, along the bottom.
     */
    fun getBottomContainer(): LayoutContainer {
        // Called for its side effect: the bar is made and added if it does not exist yet, which
        // puts the container on screen.
        getBottomBar()
        return bottomContainer
    }

    fun getZoomControl(): DisplayObjectContainer = nest.zoomControl

    fun getMoveControl(): DisplayObjectContainer = nest.moveControl

    fun getOverlay(): WeatherPanel = weatherPanel

    /**
     * Dispatched after each layout of the screen.
     */
    fun getOnAfterLayout(): Signal<Event?> = onAfterLayout

    /**
     * In edit mode the weather panel takes no touches, so they reach the landscape and the
     * editor; kind tells what is edited (2 the horizon).
     */
    fun setEditMode(value: Boolean, kind: Int = 0) {
        isEditMode = value
        // Turning edit mode off resets the kind to 0, whatever kind is passed in.
        editKind = if (value) kind else 0
        weatherPanel.enabled = !value
    }

    fun isEditMode(): Boolean = isEditMode

    fun getEditKind(): Int = editKind

    /**
     * Lays the screen out again now.
     */
    fun refresh() {
        requestLayout()
        validate()
    }

    fun invalidateLayout() {
        requestLayout()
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
        // Made here rather than at construction because it needs the moment and the location;
        // until then, updateLayout skips it through isInitialized.
        timeBar = TimeBar(momentModel.moment, location, app.App.getContext().getAtlas())
        addChild(timeBar)
        // The order of this list is the order of the buttons from top to bottom down the right
        // edge.
        for (button in listOf(RadarButton(view), ReportWeatherButton(view), SetHomeButton(view))) {
            buttons.add(button)
            addChild(button)
        }
    }

    override fun updateLayout() {
        topBar.width = width
        topBar.validate()
        // For example, a top bar at y 0 with height 56 and a contentHeight of 100 puts the panel
        // at 156.
        weatherPanel.y = topBar.y + topBar.height + contentHeight
        weatherPanel.width = width
        if (::timeBar.isInitialized) {
            timeBar.width = width
            timeBar.y = height - timeBar.height
        }
        var y = weatherPanel.y
        for (button in buttons) {
            // Validated first, so its width and height are current before it is placed.
            button.validate()
            button.x = width - button.width
            button.y = y
            // A hidden button takes no room: when radar is hidden, the report button takes radar's
            // place at the top of the panel.
            if (button.visible) y += button.height
        }
        alarmPrompt.requestLayout()
        layoutEditorParts()
        // Dispatched last, after the editor parts are placed, so listeners see the final
        // positions.
        onAfterLayout.dispatch(null)
    }

    /**
     * The nest takes the screen's size, the bottom bar sits centred at the bottom.
     */
    private fun layoutEditorParts() {
        nestOrNull?.let {
            it.width = width
            it.height = height
        }
        val bar = bottomBarOrNull ?: return
        // Validated first, so its size is current for centring.
        bottomContainer.validate()
        // With a width of 1080 and a container of 400, the bar goes to x 340; with a dp scale of 2
        // the bottom margin is 32, and the bar's bottom sits 32 above the screen's bottom.
        bar.x = (width - bottomContainer.width) / 2
        bar.y = height - bottomMargin - bottomContainer.height
    }

    /**
     * The text the report toast shows when it is next started.
     */
    fun setReportText(text: String) {
        reportToast.text = text
    }
}
