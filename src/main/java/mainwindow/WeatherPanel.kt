/*
 * bind must run once, while the panel is on a stage; until then, expand and collapse only record
 * the state, and bind applies it to the inspector. After bind, model changes and location changes
 * both run update. The first update with a known place attaches each info part and detail item;
 * later updates only refresh them, then ask for layout. updateLayout stacks the views and sets the
 * panel's height, and the hit area follows that height. doDispose removes the two listeners that
 * bind added.
 */
package mainwindow

import app.App
import app.weather.info.ClassicInspector
import app.weather.info.GeoLocationButton
import app.weather.info.InfoPart
import app.weather.info.TemperatureInfoPart
import app.weather.info.UvIndexInfoPart
import app.weather.info.VisibilityInfoPart
import app.weather.info.WaterTemperatureInfoPart
import app.weather.info.WindInfoPart
import p7.Control
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Rectangle2
import rs.lib.mp.pixi.Resizable
import rs.lib.mp.pixi.RsEvent
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.moment.MomentModel
import weather.detail.DetailItem
import weather.detail.Inspector
import weather.detail.MomentItem
import weather.detail.PressureItem
import weather.detail.ProviderItem
import weather.detail.SunriseItem
import weather.detail.SunsetItem
import weather.detail.TemperatureItem
import weather.detail.UvIndexItem
import weather.detail.VisibilityItem
import weather.detail.WaterItem
import weather.detail.WindItem
import weather.icon.WeatherIconPanel
import weather.icon.WeatherIconSprite

/**
 * The panel with the weather of the location shown at the moment: collapsed to its summary (the
 * classic inspector with the info parts and the weather icon), or expanded to show the details
 * (the inspector with the detail items); a tap on the panel expands or folds it. Changes of the
 * state are dispatched on [onExpandedChange]. [bind] gives it the moment model and the location it
 * is at; the parts show its weather once the place is known and again each time the moment or the
 * place changes.
 */
class WeatherPanel : Control() {
    /**
     * Dispatched with null after each real change of the state; listeners read isExpanded for the
     * new value.
     */
    @JvmField
    val onExpandedChange = Signal<Any?>()

    /**
     * Starts false, so the panel opens collapsed.
     */
    private var expanded = false

    /**
     * Set only by bind; the other methods check it before they touch the lateinit parts.
     */
    var momentModel: MomentModel? = null
        private set

    /**
     * The summary: the info parts' texts and the weather icon.
     */
    val summary = ClassicInspector()

    val iconPanel = WeatherIconPanel()

    /**
     * The details, shown while expanded.
     */
    lateinit var inspector: Inspector
        private set

    /**
     * Built in bind; the info parts attach to it on the first update.
     */
    private lateinit var infoButton: GeoLocationButton
    private lateinit var icon: WeatherIconSprite
    /**
     * This order is the order in which updateLayout stacks their views below the icon panel.
     */
    private val infoParts: List<InfoPart> = listOf(
        TemperatureInfoPart(), WindInfoPart(), UvIndexInfoPart(), VisibilityInfoPart(), WaterTemperatureInfoPart()
    )
    /**
     * Attached to the inspector on the first update that finds the place known.
     */
    private val detailItems: List<DetailItem> = listOf(
        TemperatureItem(), PressureItem(), WindItem(), UvIndexItem(), VisibilityItem(), WaterItem(),
        SunriseItem(), SunsetItem(), ProviderItem(), MomentItem()
    )
    /**
     * Both listeners are kept in fields so doDispose removes the same instances that bind added.
     */
    private val changeListener: (Any?) -> Unit = { update() }
    private var location: Location? = null
    private val locationListener: (Event) -> Unit = { onLocationChange() }

    init {
        name = "weatherPanel"
        isInteractive = true
    }

    /**
     * Built from the size that updateLayout applies, so the tappable area grows when the panel is
     * expanded.
     */
    override fun getHitArea(): Rectangle2? = Rectangle2(0f, 0f, width, height)

    override fun doMotion(e: RsEvent) {
        // Only an up event inside the panel toggles it. A tap on a collapsed panel expands it and
        // fires onExpandedChange.
        if (e.isUp() && globalHitTest(e.getX(), e.getY())) setExpanded(!expanded)
    }

    /**
     * Builds the parts for the model's weather; the panel must be on the stage, whose theme gives
     * the text styles.
     */
    fun bind(model: MomentModel, location: Location) {
        // A second bind throws IllegalStateException before anything is added again.
        check(momentModel == null) { "already bound" }
        momentModel = model
        this.location = location
        // checkNotNull throws IllegalStateException when the stage's UI manager has no skin
        // builder.
        val styles = checkNotNull(requireStage().getUiManager().skinBuilder) { "skin builder missing" }
        infoButton = GeoLocationButton(model, styles.smallStyle, styles.largeStyle)
        addChild(summary)
        icon = WeatherIconSprite(App.getContext().getAtlas().createTextures("weather_icon_"))
        iconPanel.addChild(icon)
        summary.addChild(iconPanel)
        val details = Inspector(model, styles.smallStyle)
        inspector = details
        details.isInteractive = true
        // Applies any expand or collapse made before bind.
        details.visible = expanded
        addChild(details)
        model.onChange.add(changeListener)
        location.onChange.add(locationListener)
        // Runs the first update at once, so a place that is already known shows without waiting
        // for a change.
        onLocationChange()
    }

    /**
     * The moment's place is the window's location: a new one shows again.
     */
    private fun onLocationChange() {
        update()
    }

    /**
     * Shows the weather of the moment again; nothing shows while the place is unknown.
     */
    fun update() {
        val model = momentModel ?: return
        // Until the place is known, nothing is attached, and updateLayout skips the unattached
        // parts.
        if (model.location.getInfo() == null) return
        model.update()
        for (part in infoParts) {
            // Each part is attached once, on the first pass; every later pass only refreshes it.
            if (part.isAttached) part.update() else part.attach(infoButton, summary)
        }
        for (item in detailItems) {
            if (item.isAttached) item.update() else item.attach(inspector, inspector)
        }
        // The sun below the horizon counts as night: an elevation of -3 gives the night icon, 0
        // gives day.
        val isNight = model.getAstro().getSunMoonState().sunPosition.elevation < 0
        icon.updateFromWeather(model.weather, isNight)
        requestLayout()
    }

    fun isExpanded(): Boolean = expanded

    fun expand() {
        setExpanded(true)
    }

    fun collapse() {
        setExpanded(false)
    }

    private fun setExpanded(value: Boolean) {
        if (expanded == value) return
        expanded = value
        // The inspector is lateinit, so it is touched only after bind.
        if (momentModel != null) inspector.visible = value
        requestLayout()
        onExpandedChange.dispatch(null)
    }

    /**
     * The parts stand in a column: the summary's texts under the icon, the details below; the
     * panel is as tall as what it shows.
     */
    override fun updateLayout() {
        // Before bind there is no icon, so the icon panel keeps whatever size it has.
        if (momentModel != null) iconPanel.applySize(icon.width, icon.height, false)
        // The column starts under the icon panel. With a panel 64 high and a temperature view 20
        // high, the next view goes at 84.
        var y = iconPanel.height
        for (part in infoParts) {
            if (!part.isAttached) continue
            val view = part.getView()
            view.y = y
            y += heightOf(view)
        }
        // Before bind the inspector does not exist, and the panel's size is not set here.
        if (momentModel == null) return
        inspector.y = y
        // Detail items are placed relative to the inspector and start at its top.
        var itemY = 0f
        for (child in inspector.children) {
            child.y = itemY
            itemY += heightOf(child)
        }
        // With the summary ending at 120 and items totalling 200, the panel is 320 high when
        // expanded and 120 when collapsed.
        applySize(width, if (expanded) y + itemY else y, false)
    }

    /**
     * The room a part takes in the column: its height, laid out first; a hidden part takes none.
     */
    private fun heightOf(part: DisplayObject): Float {
        (part as? p7.Container)?.validate()
        // A hidden part is still validated but takes no room.
        if (!part.visible) return 0f
        // A part that is neither Resizable nor a Control counts as 0 high.
        return (part as? Resizable)?.height ?: (part as? Control)?.height ?: 0f
    }

    override fun doDispose() {
        // Before bind both references are null and nothing is removed.
        momentModel?.onChange?.remove(changeListener)
        location?.onChange?.remove(locationListener)
        super.doDispose()
    }
}
