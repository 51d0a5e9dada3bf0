/*
 * Runs a landscape part's street life in a fixed order. The first attach calls doInit once, which
 * makes the men and spot controllers. Each attach hooks the tick listener and, unless the street
 * life has started or is loading, starts preload. When that task succeeds while the part is still
 * attached and not disposed, isStarted turns true and doStart makes the car controller. Ticks
 * reach the controllers only after that start. Layout, gates, named locations, cafes and art are
 * kept here for the controllers and subclasses to read.
 */
package street

import cafe.Cafe
import landscape.LandscapePart
import man.Man
import random.RandomSource
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.SpriteTree
import rs.lib.mp.task.Task
import seat.SeatGroup

/**
 * Life on the streets of a landscape: its streets and crossings, the men walking them and the
 * traffic. When first attached it runs [doInit], then its [preload]; once that has loaded, it
 * starts ([doStart]) and, while the landscape plays, its men and cars move with the ticks.
 */
abstract class StreetLife(name: String) : LandscapePart(name) {
    /**
     * Set only by a successful preload and never reset here, so a later attach does not load
     * again.
     */
    var isStarted = false
        private set

    private var isInitialized = false
    /**
     * The running preload task, or null when none runs; it keeps a second attach from starting
     * another load.
     */
    private var preloading: Task? = null

    var streets: List<StreetElement> = emptyList()
        private set

    /**
     * The cars' art.
     */
    var cars: SpriteTree? = null

    /**
     * Set by setMen; createMan throws while it is null.
     */
    private var men: SpriteTree? = null

    /**
     * Depth of the main sidewalk.
     */
    var mainStreetZ = 0f

    val seatGroups = ArrayList<SeatGroup>()

    private val cafes = ArrayList<Cafe>()

    /**
     * Gates listed here serve spawning and addMan; a lookup by name finds them only after
     * registerGateLocation.
     */
    val gateLocations = ArrayList<GateLocation>()

    /**
     * Names mapped to locations; a repeated name replaces the earlier location.
     */
    private val locations = HashMap<String, StreetLocation>()

    private var menController: MenController? = null
    private var spotController: SpotController? = null
    private var traffic: CarController? = null

    private val tickListener = EventListener<DeltaEvent?> { e ->
        if (!isStarted) return@EventListener
        // A missing event, or a delta that is not a Long, counts as 0 milliseconds.
        val dt = e?.delta as? Long ?: 0L
        menController?.tick(dt)
        traffic?.tick(dt)
    }

    fun getVectorScale(): Float = getLandscapeView().getVectorScale()

    fun setMen(value: SpriteTree) {
        men = value
    }

    fun getMenTree(): SpriteTree? = men

    /**
     * Builds the streets from their layout, the grid cells given by the same index.
     */
    fun setupStreets(layout: Array<StreetElement>, cells: Array<GridCell>) {
        // A layout element past the end of cells gets a null cell; extra cells are ignored.
        layout.forEachIndexed { i, element -> element.cell = cells.getOrNull(i) }
        streets = layout.toList()
    }

    /**
     * A cafe and its tables are seat groups; the cafe is added once.
     */
    fun addCafe(cafe: Cafe) {
        // The cafe list keeps the same cafe from going into seatGroups twice.
        if (cafe in cafes) return
        cafes.add(cafe)
        seatGroups.add(cafe)
    }

    /**
     * A gate men come out of and go in.
     */
    fun addGateLocation(gate: GateLocation) {
        gateLocations.add(gate)
    }

    /**
     * Makes the gate known by its name ([findLocation]).
     */
    fun registerGateLocation(gate: GateLocation) {
        registerLocation(gate)
    }

    fun registerLocation(location: StreetLocation) {
        // Throws for a location that has no name.
        locations[checkNotNull(location.name)] = location
    }

    fun findLocation(name: String): StreetLocation? = locations[name]

    /**
     * The car controller exists only after doStart, so this throws until preload has succeeded.
     */
    fun getTraffic(): CarController = checkNotNull(traffic) { "street life not started" }

    /**
     * The controller of the men, made by [doInit].
     */
    fun getActorController(): Controller? = menController

    fun getMenController(): MenController = checkNotNull(menController) { "street life not initialized" }

    /**
     * Puts a man at one of the gates.
     */
    fun addMan(man: Man) {
        if (gateLocations.isEmpty()) return
        // Only sets the man's position to a random gate's x and z; with no gates he stays where he
        // is.
        val gate = gateLocations[(RandomSource.nextFloat() * gateLocations.size).toInt().coerceAtMost(gateLocations.size - 1)]
        man.setLocation(gate.x, gate.z)
    }

    /**
     * A debug action by its key; false when the street life has none for it.
     */
    open fun onAction(action: String): Boolean = false

    protected abstract fun createCarController(): CarController

    protected open fun createSpotController(): SpotController = SpotController(this)

    /**
     * The load of what the street life needs to start.
     */
    protected abstract fun preload(): Task

    /**
     * getMenController throws unless these controllers exist, so overrides need to keep this work.
     */
    protected open fun doInit() {
        menController = MenController(this)
        spotController = createSpotController()
    }

    protected open fun doStart() {
        // Runs only after a successful preload, and at most once per street life because isStarted
        // never resets.
        traffic = createCarController()
    }

    override fun doAttach() {
        // doInit runs on the first attach only, even after a detach and a new attach.
        if (!isInitialized) {
            isInitialized = true
            doInit()
        }
        // Added on every attach, before the start check, so a started street life moves again
        // after reattaching; doDetach removes it.
        getContext().tickEvent.add(tickListener)
        if (isStarted || preloading != null) return
        val task = preload()
        preloading = task
        task.onFinishSignal.addOnce {
            preloading = null
            // A load that fails, or ends after a detach or disposal, leaves the street life
            // unstarted; preloading is cleared first, so the next attach loads again.
            if (task.isSuccess && !isDisposed && isAttached) {
                isStarted = true
                doStart()
            }
        }
        // Started after the finish handler is in place, so a task that finishes at once still
        // reaches it.
        task.start()
    }

    override fun doDetach() {
        getContext().tickEvent.remove(tickListener)
    }

    override fun doDispose() {
        // Removes the men, then disposes both art trees and drops the references.
        menController?.dispose()
        men?.dispose()
        cars?.dispose()
        men = null
        cars = null
    }
}
