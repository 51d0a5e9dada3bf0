/*
 * Runs the ocean landscape's moving life: vessels and whale or dolphin groups that spawn on a
 * per-name timetable, plus rare set pieces such as the Titanic scene. Attaching loads a sprite
 * tree once, then initSchedule fills nextSpawnTimes, spawns a first batch and subscribes tick30 to
 * the context tick and onLandscapePlayChange to play changes. Each tick spawns every name whose
 * time has come and pushes its next time forward, using the companion's static info tables and the
 * time-of-day and wind adjustments. Detaching unsubscribes both handlers and empties the
 * container, so a later attach starts a fresh schedule.
 */
package ocean.life

import astro.SunTimes
import kotlinx.serialization.json.JsonObject
import landscape.LandscapePart
import landscape.SpriteTreeDownloadTask
import report.ErrorReporter
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Point3
import rs.lib.mp.pixi.SpriteTree
import rs.lib.mp.task.Task
import script.Script
import time.TimeUtil
import config.AppFlags
import util.DirectionUtil
import util.FloatRange
import app.util.Logger
import app.util.nowMillis
import vessel.GenericVessel
import vessel.SailingVessel
import vessel.SpeedboatVessel
import vessel.Titanic
import vessel.VesselBase
import vessel.WarShipVessel
import vessel.YellowSubmarine
import water.Water
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.appdata.AppdataServer
import yo.lib.mp.model.options.DebugOptions
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.random.Random

class OceanLifePart(val water: Water) : LandscapePart("life") {
    /**
     * Set only by a successful load task; its isInitialized state tells doAttach whether to load
     * and initSchedule whether loading failed.
     */
    lateinit var spriteTree: SpriteTree
    /**
     * Wall-clock millis of the last switch to paused; 0 means the landscape has not been paused
     * since this part was built.
     */
    private var lastPlayTime: Long = 0
    /**
     * Divisor computed in initSchedule and used by normalizeScale to stretch or shrink vessel
     * respawn intervals.
     */
    private var speedScale = 1f
    /**
     * Next spawn moment in epoch millis, keyed by name for vessels and animals alike, so a name
     * must not appear in both info tables; tick30 requires an entry for every name.
     */
    private val nextSpawnTimes = HashMap<String, Long>()

    /**
     * Non-null only while a sprite download is in flight, which stops doAttach from starting a
     * second one.
     */
    private var loadTask: Task? = null

    init {
        // The debug overlay is added once at construction, and only when debug mode is on at that
        // moment.
        initDebugView()
    }

    /**
     * Adjusts animal move speed depending on time of day.
     */
    private fun adjustAnimalSpeed(name: String, info: AnimalBase.Companion.AnimalInfo): Float {
        // Callers treat the result as a spawn interval in seconds, not a speed.
        var baseSpeed = info.baseSpeed
        // sine of the sun elevation, negative at night
        val elevation = getContext().getSunElevation().toFloat()
        // 0.017453292 is pi/180, turning degrees into radians; a sine in [0, 0.25) means the sun
        // sits between the horizon and about 14.5 degrees.
        val mult = sin(elevation * 0.017453292f)
        if (mult >= 0f && mult < 0.25f && name == "Dolphin") {
            // Example: Dolphin's 120 becomes 60 at low sun, so dolphin groups come twice as often
            // then.
            baseSpeed *= 0.5f
        }
        return baseSpeed
    }


    /**
     * Adjusts vessel move speed depending on wind and time of day.
     */
    private fun adjustVesselSpeed(name: String, info: VesselBase.Companion.VesselInfo): Float {
        // The result is used by callers as a time in seconds (see normalizeScale and the 1000
        // factors).
        var baseSpeed = info.baseSpeed
        if (isSailingVessel(name)) {
            baseSpeed = SailingVessel.windModel.adjustSpeed(getContext(), baseSpeed)
        }

        // sine of the sun elevation, negative at night
        val elevation = getContext().getSunElevation().toFloat()
        val mult = sin(elevation * 0.017453292f)
        // Sun below the horizon: sailing vessels and speedboats get a four-times longer value, so
        // they spawn less often at night. Example: a Speedboat's 60 becomes 240.
        if (mult < 0) {
            if (isSailingVessel(name) || isSpeedboatVessel(name)) {
                baseSpeed *= 4
            }
        }
        return baseSpeed
    }

    /**
     * Scales a vessel respawn delay by [speedScale].
     */
    private fun normalizeScale(moveSpeed: Float, spawnWidth: Float): Float {
        // Equals moveSpeed / speedScale + spawnWidth * (1 / speedScale - 1). Example: speedScale
        // 2, moveSpeed 360, spawnWidth 100 gives (360 + 100 - 200) / 2 = 130; with speedScale 1
        // the result is just moveSpeed.
        return (moveSpeed + spawnWidth - spawnWidth * speedScale) / speedScale
    }

    /**
     * Clears the vessels if the landscape has not been played for long time.
     */
    private fun onLandscapePlayChange(e: Any?) {
        // On resume after more than ten minutes paused, stale vessels are dropped and a fresh
        // random set is laid on screen; shorter pauses leave everything as it was.
        if (getLandscape().isPlay) {
            val now = nowMillis()
            val dt = now - lastPlayTime
            if (lastPlayTime != 0L && dt > 10 * 60 * 1000) {
                // Vessels are copied out first so the container's child list is not changed while
                // it is being walked; animals stay.
                val children = ArrayList<DisplayObject>()
                for (child in getContainer().children) {
                    if (child is VesselBase) {
                        children.add(child)
                    }
                }
                for (child in children) {
                    getContainer().removeChild(child)
                }
                spawnPendingVessels(now)
            }
        } else {
            // Only the moment of pausing is stored, so dt measures the length of the last pause.
            this.lastPlayTime = nowMillis()
        }
    }

    /**
     * Spawns the Titanic scene in the night before day of week 2, at most once in two days.
     */
    private fun updateTitanicSchedule() {
        val earthPosition = checkNotNull(getContext().earthPosition)
        val landscapeInfo = getLandscape().getInfo()
        val json = landscapeInfo.customJson
        // Epoch millis of the last Titanic run, kept in the landscape's custom JSON so the two-day
        // gap survives restarts.
        val oldTime = JsonUtil.getLong(json, "titanicTimestamp", 0L)
        val timeZone = getContext().moment.timeZone
        val localTimeUtc = TimeUtil.localTime(timeZone)
        val date1 = TimeUtil.dayStart(localTimeUtc)
        val SECOND = 1000L
        val MINUTE = 60 * SECOND
        val HOUR = 60 * MINUTE
        val DAY = 24 * HOUR


        // Less than two days since the last run: nothing to do.
        if  ((oldTime > 0) && ((localTimeUtc - oldTime) < 2 * DAY)) {
            return
        }
        // The new timestamp is staged in a copy and written back only on the branches that
        // actually show the scene.
        val mjson = JsonUtil.toMap(json)
        JsonUtil.setLong(mjson, "titanicTimestamp", localTimeUtc)
        val midnight = TimeUtil.midnightUtc(date1, timeZone)

        val dayOfWeek =  TimeUtil.dayOfWeek(date1)
        // First window: the day numbered 2, before that day's sunrise.
        if (dayOfWeek == 2) {
            val sunTimes = SunTimes(earthPosition, midnight, timeZone, "sunRiseSet")
            // sunriseMillis() is added to the day start, so it is taken as an offset within the
            // local day.
            val sunriseMillis = date1 +  sunTimes.sunriseMillis()
            if (localTimeUtc < sunriseMillis) {
                // When detached the timestamp is still saved, so this window is used up without
                // showing the scene.
                if (isAttached) {
                    spawnTitanicScene(true)
                }
                landscapeInfo.customJson = JsonObject(mjson)
                landscapeInfo.apply()
                return
            }
        }
        // (8 - dayOfWeek) % 7 is 0 only when dayOfWeek is 1; e.g. 3 gives 5 days ahead. The sunset
        // test below can pass only when the offset is 0, so the second window is the day numbered
        // 1, from 30 minutes after sunset.
        val date2 = date1 + ((8 - dayOfWeek) % 7)*DAY
        val midnight1 = TimeUtil.midnightUtc(date2, timeZone)
        val sunTimes = SunTimes(earthPosition, midnight1, timeZone, "sunRiseSet")
        val sunsetMillis = date2 + sunTimes.sunsetMillis()
        if (localTimeUtc > sunsetMillis + 30*MINUTE) {
            if (isAttached) {
                spawnTitanicScene(true)
            }
            landscapeInfo.customJson = JsonObject(mjson)
            landscapeInfo.apply()
            return
        }

    }


    override fun doAttach() {
        // Sprites already loaded: only the schedule needs rebuilding.
        if (this::spriteTree.isInitialized) {
            initSchedule()
            return
        }
        if (loadTask != null) return
        val task = createLoadTask()
        loadTask = task
        // The schedule is built only if the part is still attached and the load was not cancelled;
        // a failed load reaches initSchedule, which reports the missing tree.
        task.onFinishSignal.addOnce {
            loadTask = null
            if (isAttached && !task.isCancelled) initSchedule()
        }
        task.start()
    }

    override fun doDetach() {
        // Unsubscribes both handlers and removes all children; the sprite tree is kept for the
        // next attach.
        onDeactivate()
    }

    override fun doDispose() {
        // Cancelling first keeps a late finish from storing a tree after disposal.
        loadTask?.cancel()
        disposeSpriteTree()
    }

    private fun disposeSpriteTree() {
        if (this::spriteTree.isInitialized) {
            spriteTree.dispose()
        }
    }

    private fun initDebugView() {
        if (DebugOptions.isDebugMode) {
            addPart(OceanDebugView())
        }
    }

    /**
     * Returns true only for a recognized command name; null or any other name returns false.
     */
    fun handleCommand(name: String?): Boolean {
        when (name) {
            "q" -> {
                // May show nothing, because spawnAnimalGroup skips dolphins and whale tails in
                // strong wind.
                spawnRandomWhale()
                return true
            }
            "titanic" -> {
                spawnTitanicScene(false)
                return true
            }
            "yellowSubmarine" -> {
                spawnYellowSubmarine()
                return true
            }
            else -> return false
        }
    }

    /**
     * Removes all children from the part container.
     */
    fun clearVessels() {
        // Animals are removed as well, not only vessels.
        getContainer().removeChildren()
    }

    /**
     * Called when a track starts.
     *
     * @param trackId track ID
     */
    fun onTrackStart(trackId: String) {
        if (trackId == "day") {
            // Both get fixed spots and are not started, since the false flag skips start().
            spawnYacht(500f, false)
            spawnContainerShip(2000f, false)
        }
    }

    fun onVesselAdded(vessel: VesselBase) {
    }

    /**
     * Spawns pending vessels.
     *
     * @param timestamp current timestamp
     *
     * @return vessels spawn count
     */
    fun spawnPendingVessels(timestamp: Long): Int {
        // Counts vessels actually added; large vessels are skipped and keep their previous time.
        var result = 0
        for ((name, info) in vesselInfos) {
            if (isLargeVessel(name)) {
                continue
            }
            // computeSpeed's result is handled as a distance and the adjusted speed as a time, and
            // timeCoeff = d / (d + t) is the chance of a vessel being on screen right now.
            val moveDistance = VesselBase.speedModel.computeSpeed(info)
            val moveSpeed = adjustVesselSpeed(name, info)
            val moveTime = normalizeScale(moveSpeed, moveDistance)
            val timeCoeff = min(moveDistance / (moveDistance + moveTime), 1f)
            val rand = Random
            val rand2 = rand.nextFloat()
            if (timeCoeff > 1) {
                val n = timeCoeff.roundToInt()
                for (i in 0 until n) {
                    spawnVessel(name, info, VesselBase.Companion.SpawnMode.LANDSCAPE, timestamp)
                    result++
                }
            } else if (rand.nextFloat() < timeCoeff) {
                spawnVessel(name, info, VesselBase.Companion.SpawnMode.LANDSCAPE, timestamp)
                result++
            } else {
                // Not shown now: the first appearance lands at a random point within the next
                // moveTime seconds.
                nextSpawnTimes[name] = timestamp + (1000 * moveTime * rand2).toLong()
            }
        }
        return result
    }

    /**
     * Spawns initial vessels.
     */
    fun spawnInitialVessels() {
        // Same fixed opening pair as the "day" track, followed by the dolphin intro.
        spawnYacht(500f, false)
        spawnContainerShip(2000f, false)
        playDolphinIntro()
    }

    /**
     * Plays dolphin intro.
     */
    fun playDolphinIntro() {
        // The cast throws if "Dolphin" is missing from the table.
        val info = animalInfos["Dolphin"] as AnimalBase.Companion.AnimalInfo
        val animal = AnimalBase(this, "Dolphin", info)

        val spawnX = getLandscapeView().getViewportWidth() * 0.7f
        val spawnY = 0f
        val xy = Point3(spawnX, spawnY)
        animal.direction = 1
        animal.worldZ = 50f
        // The viewport point at 70% width is converted into container coordinates, since the
        // container may be offset or scaled.
        animal.screenX = getContainer().globalToLocal(xy, xy).x
        animal.scaleBy(1.5f)
        getContainer().addChild(animal)

        animal.playSimulation = true
        val script: Script = AnimalBase.SmoothIntroScript(animal)
        animal.runScript(script)
        // The water clock is reset to now and then stepped with the script: 40 steps of 10 ms, 400
        // ms in all, each rendered, so the dolphin and waves start already moving in step.
        water.setTime(nowMillis())
        val frameStep = 10L
        for (i in 0 until 40) {
            script.tick(frameStep)
            water.setTime(water.time + frameStep)
            water.render()
        }
    }

    /**
     * Spawns a random whale or dolphin.
     */
    fun spawnRandomWhale() {
        // Uniform choice among the four animal kinds; a missing table entry throws.
        val names = arrayOf("Dolphin", "KillerWhale", "WhaleTail", "WhaleProfile")
        val i = Random.nextInt(names.size)
        val name = names[i]
        val info = checkNotNull(animalInfos[name])
        spawnAnimalGroup(name, info)
    }

    /**
     * Spawns titanic scene.
     */
    fun spawnTitanicScene(isNearby: Boolean) {
        // These infos live in the shared companion table, so the sizes set here stay in force for
        // any later Titanic or Iceberg spawn.
        val iceberg = checkNotNull(vesselInfos["Iceberg"])
        val titanic = checkNotNull(vesselInfos["Titanic"])
        // The iceberg is always 0.1 larger than the Titanic: 1800.1 versus 1800 when nearby, 750.1
        // versus 750 otherwise.
        val epsilon = 0.1f
        if (isNearby) {
            iceberg.setSizeRange(FloatRange(1800f + epsilon, 1800f + epsilon))
            iceberg.setMaxDistance(300f)
            titanic.setSizeRange(FloatRange(1800f, 1800f))
            titanic.setMaxDistance(600f)
        } else {
            iceberg.setSizeRange(FloatRange(750f + epsilon, 750f + epsilon))
            iceberg.setMaxDistance(300f)
            titanic.setSizeRange(FloatRange(750f, 750f))
            titanic.setMaxDistance(600f)
        }
        // confineToScreen false lets these large vessels through, so spawnVessel cannot return
        // null here; startMoving false means neither is started or scheduled yet.
        val _iceberg = checkNotNull(spawnVessel("Iceberg", iceberg, VesselBase.Companion.SpawnMode.OFFSCREEN_INSTANT, nowMillis(), false, false))
        val _titanic = checkNotNull(spawnVessel("Titanic", titanic, VesselBase.Companion.SpawnMode.OFFSCREEN_INSTANT, nowMillis(), false, false))
        val t = _titanic as Titanic
        // The iceberg gets the opposite direction to the ship, and both are linked and set
        // non-animated before start() runs on each.
        _iceberg.direction = DirectionUtil.flip(t.direction)
        _iceberg.spawnMode = VesselBase.Companion.SpawnMode.OFFSCREEN_INSTANT
        t.setIceberg(_iceberg)
        _iceberg.setAnimated(false)
        t.setAnimated(false)
        _iceberg.start()
        t.start()
    }

    /**
     * Spawns yellow submarine.
     */
    fun spawnYellowSubmarine() {
        val vesselInfo = checkNotNull(vesselInfos["YellowSubmarine"])
        // startMoving true starts it and writes its next time, but tick30 passes confineToScreen
        // true, which rejects large vessels.
        spawnVessel("YellowSubmarine", vesselInfo, VesselBase.Companion.SpawnMode.OFFSCREEN_INSTANT, nowMillis(), false, true)
    }

    private fun spawnContainerShip(spawnRandomRange: Float, confineToScreen: Boolean) {
        val info = vesselInfos["ContainerShip3"] as VesselBase.Companion.VesselInfo
        val vessel = GenericVessel(this, "ContainerShip3", info)
        vessel.direction = 1
        // spawnRandomRange ends up as the depth coordinate, and the ship is placed at 89% of the
        // viewport width.
        vessel.worldZ = spawnRandomRange

        val xy = Point3(getLandscapeView().getViewportWidth() * 0.89f, 0f)
        vessel.screenX = getContainer().globalToLocal(xy, xy).x
        getContainer().addChild(vessel)
        // Despite its name, this flag only decides whether start() is called.
        if (confineToScreen) {
            vessel.start()
        }
    }


    private fun spawnYacht(spawnRandomRange: Float, confineToScreen: Boolean) {
        val info = vesselInfos["Yacht4"] as VesselBase.Companion.VesselInfo
        val vessel = SailingVessel(this, "Yacht4", info)
        vessel.direction = 2
        vessel.worldZ = spawnRandomRange

        // The yacht sits at 39% of viewport width, facing direction 2, while the container ship
        // faces direction 1.
        val xy = Point3(getLandscapeView().getViewportWidth() * 0.39f, 0f)
        vessel.screenX = getContainer().globalToLocal(xy, xy).x
        getContainer().addChild(vessel)
        if (confineToScreen) {
            vessel.start()
        }
    }

    /**
     * Spawns given vessel on the screen.
     *
     * @param confineToScreen if true, large vessels are not spawned
     * @param startMoving if true, the vessel starts moving and its next spawn time is scheduled
     */
    private fun spawnVessel(name: String, info: VesselBase.Companion.VesselInfo, spawnMode: VesselBase.Companion.SpawnMode, timestamp: Long, confineToScreen: Boolean = true, startMoving: Boolean = true): VesselBase? {
        // Large vessels are turned away whenever confineToScreen is true, so tick30 never produces
        // them, and their entries stay due without advancing.
        if (confineToScreen && isLargeVessel(name)) {
            return null
        }
        Logger.info("spawnVessel(), name=$name")
        val vessel : VesselBase
        // Order matters: a name is tested for Titanic and YellowSubmarine, then speedboat, sailing
        // and warship, falling back to GenericVessel.
        if (name == "Titanic") {
            vessel = Titanic(this, name, info)
        } else if (name == "YellowSubmarine") {
            vessel = YellowSubmarine(this, name, info)
        } else if (isSpeedboatVessel(name)) {
            // coeff is in [0.8, 1.2), so maxDistance becomes 240..360; this writes into the shared
            // info for that name.
            val coeff = 1f + 0.2f * 2f * (Random.nextFloat() - 0.5f)
            info.setMaxDistance(300f * coeff)
            vessel = SpeedboatVessel(this, name, info)
        } else if (isSailingVessel(name)) {
            vessel = SailingVessel(this, name, info)
        } else if (isWarShipVessel(name)) {
            vessel = WarShipVessel(this, name, info)
        } else {
            vessel = GenericVessel(this, name, info)
        }

        vessel.spawnMode = spawnMode

        getContainer().addChild(vessel)
        if (startMoving) {
            vessel.start()

            val spawnWidth = vessel.spawnWidth()
            // randFactor is in [0.75, 1.25) and jitters the next spawn time.
            val randFactor = 1 + 0.25f * 2f * (Random.nextFloat() - 0.5f)
            if (spawnMode == VesselBase.Companion.SpawnMode.OFFSCREEN_DELAYED
                    || spawnMode == VesselBase.Companion.SpawnMode.OFFSCREEN_LANDSCAPE
                    || spawnMode == VesselBase.Companion.SpawnMode.OFFSCREEN_INSTANT) {
                val moveSpeed = adjustVesselSpeed(name, info)
                // Off-screen spawns wait the scaled travel time plus the full spawnWidth. Example:
                // speedScale 1, moveSpeed 360, spawnWidth 100, randFactor 1 gives 460 s.
                var moveTime = normalizeScale(moveSpeed, spawnWidth)
                moveTime += spawnWidth
                nextSpawnTimes[name] = timestamp + (1000 * moveTime * randFactor).toLong()
            } else {
                val moveSpeed = adjustVesselSpeed(name, info)
                val moveTime = normalizeScale(moveSpeed, spawnWidth)
                // A vessel that starts partway only waits for the part of spawnWidth still ahead:
                // progress 0.6 and spawnWidth 100 add 40; this branch counts from nowMillis()
                // rather than timestamp.
                val moveTime2 = moveTime + spawnWidth * (1 - vessel.progress)
                nextSpawnTimes[name] = nowMillis() + (1000 * moveTime2 * randFactor).toLong()
            }
        }
        return vessel
    }

    /**
     * Spawns given whale or dolphin on the screen.
     */
    private fun spawnAnimalGroup(name: String, info: AnimalBase.Companion.AnimalInfo) {
        val wind = getContext().getWeather().wind
        // Strong wind suppresses dolphins above 13 and whale tails above 16; the other kinds
        // always appear.
        if (wind.speed.value > 13 && name == "Dolphin") {
            return
        }
        if (wind.speed.value > 16 && name == "WhaleTail") {
            return
        }
        val animal = AnimalBase(this, name, info)
        animal.prepare()
        getContainer().addChild(animal)
        // The lead animal is added to the container before begin() runs.
        animal.begin()
        if (name == "Dolphin") {
            val screenX = animal.screenX
            val worldZ = animal.worldZ
            val direction = animal.direction
            var when_ = 0L
            for (i in 0 until 2) {
                // Each gap is 400..1399 ms and they add up, so the two followers arrive at
                // 400..1399 ms and 800..2798 ms after the lead.
                when_ += Random.nextLong(1000) + 400
                getLandscape().renderer.threadController.schedule({
                    // These callbacks may run after disposal or detachment, so they check state
                    // before touching the container.
                    if (isDisposed) {
                        return@schedule
                    }
                    if (parent == null) {
                        val msg = "parent is null"
                        ErrorReporter.setParam("isAttached", isAttached)
                        ErrorReporter.logException(IllegalStateException(msg))
                        return@schedule
                    }
                    val animal2 = AnimalBase(this, name, info)
                    animal2.direction = direction
                    // Followers copy the lead's screen X, depth and direction as taken at spawn
                    // time, not its later position.
                    animal2.moveTo(screenX, worldZ, 0.2f)
                    getContainer().addChild(animal2)
                    animal2.begin()
                }, when_)

            }
        }
    }

    private fun initSchedule() {
        // A disabled app flag leaves the part with no schedule and no subscriptions.
        if (AppFlags.disabled) return

        if (!this::spriteTree.isInitialized) {
            val name = "spriteTree is not initialized, see the log and remove this error if spriteTree load failed"
            ErrorReporter.logException(IllegalStateException(name))
            return
        }

        // Every name starts due, so tick30's checkNotNull lookups hold; large vessels keep this 0
        // as nothing later moves it.
        for (name in vesselInfos.keys) {
            nextSpawnTimes += name to 0L
        }
        for (name in animalInfos.keys) {
            nextSpawnTimes += name to 0L
        }

        // compute vessel spawn speed factor
        var timeSum = 0f
        for ((name, vesselInfo) in vesselInfos) {
            if (!isLargeVessel(name)) {
                val moveSpeed = VesselBase.speedModel.computeSpeed(vesselInfo)
                val adjustedMoveSpeed = adjustVesselSpeed(name, vesselInfo)
                // Each non-large vessel adds d / (t + d) to timeSum, but the sum is divided by a
                // fixed 7, not by the number of vessels.
                timeSum += moveSpeed / (adjustedMoveSpeed + moveSpeed)
            }
        }
        // Example: timeSum 3.5 averages to 0.5, giving speedScale 0.319 / 0.5 = 0.638; a zero
        // timeSum gives an infinite scale.
        speedScale = 0.319f / (timeSum / 7f)


        val timestamp = nowMillis()
        spawnPendingVessels(timestamp)
        // Any Titanic run is started after the first vessel batch, so it joins a populated sea.
        updateTitanicSchedule()
        if (getLandscape().getInfo().openCounter <= 2) {
            // During the first two openings of the landscape an extra yacht appears and is started
            // at once.
            spawnYacht(800f, true)
        }
        for ((name, info) in animalInfos) {
            val moveSpeed = adjustAnimalSpeed(name, info)
            val rand2 =  Random.nextFloat()
            val moveTime = moveSpeed
            // First animal spawn falls at a random point within baseSpeed seconds. Example:
            // Dolphin, up to 120 s away.
            nextSpawnTimes[name] = (1000 * moveTime * rand2).toLong() + timestamp
        }
        // Subscribing comes last, so tick30 never runs before every name has a time.
        getContext().tickEvent.add(this::tick30)
        getLandscape().playEvent.add(this::onLandscapePlayChange)
    }

    /**
     * Spawns the vessels and animals whose spawn time has come.
     */
    fun tick30(e: DeltaEvent?) {
        // Spawning is paused while detached or while the landscape is not playing; missed times
        // all come due together on resume.
        if (!isAttached || !isPlay()) {
            return
        }
        val now = nowMillis()
        for ((name, info) in vesselInfos) {
            val next = checkNotNull(nextSpawnTimes[name])
            if (now >= next) {
                // spawnVessel itself writes the next time here; animals have no such step, so this
                // loop reschedules them itself.
                spawnVessel(name, info, VesselBase.Companion.SpawnMode.OFFSCREEN_INSTANT, now, true, true)
            }
        }
        for ((name, info) in animalInfos) {
            val next = checkNotNull(nextSpawnTimes[name])
            if (now >= next) {
                spawnAnimalGroup(name, info)
                val moveSpeed = adjustAnimalSpeed(name, info)
                val moveTime = moveSpeed
                val randFactor = 1 + 0.25f * 2f * (Random.nextFloat() - 0.5f)
                // Example: KillerWhale's 360 s times [0.75, 1.25) puts the next group 270..450 s
                // ahead.
                nextSpawnTimes[name] = now + (1000 * moveTime * randFactor).toLong()
            }
        }
    }

    private fun createLoadTask(): Task {
        val landscapeServerUrl = AppdataServer.LANDSCAPE_ROOT_URL + "/ocean"
        val landscapeRootUrl = "appdata/landscape/" + "ocean"
        // The sprite file's usage is marked with 604800000 ms, which is 7 days.
        YoModel.appdataRepo.markFileUsage(AppdataServer.buildRelativePathForLandscapeResource("ocean" + "/" + "sprites"), 604800000L)
        val task = SpriteTreeDownloadTask(getLandscape(), "sprites", 0, landscapeServerUrl, landscapeRootUrl)
        task.version = 2
        task.downloadState = 12
        // Once the task starts, the landscape watches it among its loads (a failure is held for
        // the user to retry), and only once.
        task.onStartSignal.once(object : EventListener<Event> {
            override fun onEvent(value: Event) {
                getLandscape().addLoadTask(task)
            }
        })

        task.setOnFinishCallbackFun {
            Logger.info("OceanLifePart.serverTask finish")
            // On failure spriteTree stays uninitialized, which doAttach and initSchedule then see.
            if (task.isCancelled || task.error != null) {
                Logger.info("serverTask failed, cancelled=" + task.isCancelled + ", error=" + task.error)
                return@setOnFinishCallbackFun
            }
            spriteTree = checkNotNull(task.tree)
        }
        return task
    }

    private fun onDeactivate() {
        // Bound references to the same function on the same receiver compare equal in Kotlin, so
        // these removals match the additions made in initSchedule.
        getContext().tickEvent.remove(this::tick30)
        getLandscape().playEvent.remove(this::onLandscapePlayChange)
        getContainer().removeChildren()
    }

    companion object {
        /**
         * The info subclasses fix size range, vertical offset and silhouette index for a vessel
         * family and leave speed, distance, chance and direction to each table entry.
         */
        class CarrierInfo(baseSpeed: Float, maxDistance: Float, creationChance: Int, direction: Float=0f) :
                VesselBase.Companion.VesselInfo(baseSpeed, maxDistance, FloatRange(1500f, 4400f), verticalOffset = -0.6f, creationChance = creationChance, silhouetteIndex=10_000, direction=direction)
        class BoatInfo(baseSpeed: Float, maxDistance: Float, creationChance: Int, direction: Float) :
                VesselBase.Companion.VesselInfo(baseSpeed, maxDistance, FloatRange(400f, 1000f), 0f, creationChance, silhouetteIndex = 50, direction=direction)
        class SpeedboatInfo(creationChance: Int, direction: Float) :
                VesselBase.Companion.VesselInfo(60f, 150f, FloatRange(300f, 500f), verticalOffset = -0.5f, creationChance = creationChance, silhouetteIndex = 0, direction=direction)
        class YachtInfo(creationChance: Int, direction: Float) :
                VesselBase.Companion.VesselInfo(360f, 24f, FloatRange(400f, 1000f), 0f, creationChance, silhouetteIndex = 0, direction=direction)

        class SmallSpeedboatInfo(creationChance: Int, direction: Float) :
                VesselBase.Companion.VesselInfo(60f, 300f, FloatRange(150f, 500f), verticalOffset = -0.5f, creationChance = creationChance, silhouetteIndex = 0, direction=direction)
        class WarShipInfo(creationChance: Int, maxDistance: Float, direction: Float) :
            VesselBase.Companion.VesselInfo(0f, maxDistance, FloatRange(400f, 750f), 0f, creationChance, silhouetteIndex=99, direction=direction)


        /**
         * Case-insensitive substring checks, so "SailingShip1" and "PirateShip1" count as sailing
         * vessels, as every Yacht name does.
         */
        private fun isSailingVessel(name: String): Boolean {
            return name.contains("Yacht", ignoreCase = true) ||
                    name.contains("Sailing", ignoreCase = true) ||
                    name.contains("Pirate", ignoreCase = true)
        }
        /**
         * Large vessels are left out of the random pending and tick spawns, and they reach the
         * screen only through paths that pass confineToScreen false.
         */
        private fun isLargeVessel(name: String): Boolean {
            return name == "Titanic" ||
                    name == "Iceberg" ||
                    name == "YellowSubmarine" ||
                    isWarShipVessel(name)
        }

        private fun isSpeedboatVessel(name: String): Boolean {
            return name.contains("Speedboat", ignoreCase = true)
        }

        private fun isWarShipVessel(name: String): Boolean {
            // Submarine1 is matched by exact name, because it lacks the WarShip substring but uses
            // WarShipInfo.
            return name.contains("WarShip", ignoreCase = true) ||
                    name == "Submarine1"
        }

        /**
         * baseSpeed is used as a spawn interval in seconds: 120 for Dolphin up to 960 for
         * WhaleProfile.
         */
        private val animalInfos: HashMap<String, AnimalBase.Companion.AnimalInfo> = hashMapOf(
            "Dolphin" to
                    AnimalBase.Companion.AnimalInfo(
                        baseSpeed = 2 * 60f,
                        maxDistance = FloatRange(50f, 300f),
                        creationChance = 6,
                        verticalOffset= 0.75f,
                        endDirection = 1.0f,
                        endAnimTime = 1.8f,
                        startScaleRange = FloatRange(0.5f, 1.6f),
                        endHeightMult = 0.6f,
                        initialHeightMult = 1f),

            "KillerWhale" to
                    AnimalBase.Companion.AnimalInfo(
                        baseSpeed = 6 * 60f,
                        maxDistance = FloatRange(50f, 300f),
                        creationChance = 8,
                        verticalOffset = 0.8f,
                        endDirection = 1.0f,
                        endAnimTime = 1.8f,
                        startScaleRange = FloatRange(0.3f, 1.2f),
                        endHeightMult = 0.5f,
                        initialHeightMult = 1.75f
                ),

            "WhaleTail" to
                    AnimalBase.Companion.AnimalInfo(
                        baseSpeed = 12 * 60f,
                        maxDistance = FloatRange(50f, 300f),
                        creationChance = 8,
                        verticalOffset = 2f,
                        endHeightMult = 1f,
                        endDirection = 0f,
                        endAnimTime = 0.5f,
                        startScaleRange = FloatRange(0.7f, 1.0f),
                        initialHeightMult = 0.5f,
                    ),
            "WhaleProfile" to
                    AnimalBase.Companion.AnimalInfo(
                        baseSpeed = 16 * 60f,
                        maxDistance = FloatRange(50f, 300f),
                        creationChance = 20,
                        verticalOffset = 2.5f,
                        endHeightMult = 1f,
                        endDirection = -0.5f,
                        endAnimTime = -1.5f,
                        startScaleRange = FloatRange(0.8f, 1.1f),
                        initialHeightMult = -2.6f,
                    ),

            )

        /**
         * Keys are the names tested by the is...Vessel checks, so renaming an entry can change the
         * class it is built as and whether it counts as large.
         */
        private val vesselInfos: HashMap<String, VesselBase.Companion.VesselInfo> = hashMapOf(
            "Speedboat1" to SmallSpeedboatInfo(9, -0.1f),
            "Speedboat2" to SpeedboatInfo(15, -0.1f),
            "Speedboat3" to SpeedboatInfo(12, -0.1f),
            "Speedboat4" to SmallSpeedboatInfo(8, -0.1f),
            "Speedboat5" to SpeedboatInfo(12, -0.03f),
            "Speedboat6" to SpeedboatInfo(14, -0.2f),
            "Speedboat7" to SmallSpeedboatInfo(9, -0.1f),
            "Speedboat8" to SpeedboatInfo(15, -0.15f),
            "Speedboat9" to SmallSpeedboatInfo(9,  -0.15f),
            "Yacht1" to YachtInfo(14, -0.02f),
            "Yacht2" to YachtInfo(15, -0.05f),
            "Yacht3" to YachtInfo(10, -0.06f),
            "Yacht4" to YachtInfo(15, -0.05f),
            "Yacht5" to YachtInfo(14, -0.09f),
            "Yacht6" to YachtInfo(14, 0f),
            "Yacht7" to YachtInfo(14, -0.02f),
            "SailingShip1" to YachtInfo(38, -0.05f),
            "SailingShip2" to YachtInfo(35, -0.05f),
            "PirateShip1" to VesselBase.Companion.VesselInfo(10200f, 24f, FloatRange(400f, 1000f), verticalOffset = 0.0f, creationChance = 35, silhouetteIndex= 0, direction=-0.05f),
            "Boat1" to BoatInfo(240f, 60f, 18, -0.05f),
            "Boat2" to BoatInfo(240f, 62f, 19, -0.05f),
            "Boat3" to BoatInfo(240f, 64f, 20, -0.05f),
            "Tugboat1" to BoatInfo(240f, 64f, 23, -0.0f),
            "YellowSubmarine" to VesselBase.Companion.VesselInfo(0f, 150f, FloatRange(200f, 200f), verticalOffset = 0.0f, creationChance = 16, silhouetteIndex= 50, direction=-0.2f),
            "Carrier1" to CarrierInfo(360f, 100f, 100, -0.03f),
            "Carrier2" to CarrierInfo(360f, 100f, 100, -0.01f),
            "Carrier3" to CarrierInfo(360f, 100f, 100, -0.02f),
            "Carrier4" to CarrierInfo(360f, 100f, 100, -0.15f),
            "Carrier5" to CarrierInfo(360f, -100f, 100, -0.13f),
            "Carrier6" to CarrierInfo(360f, 100f, 100, -0.14f),
            "Carrier7" to CarrierInfo(360f, 100f, 100, -0.02f),
            "Carrier8" to CarrierInfo(360f, 100f, 100, -0.06f),
            "ContainerShip1" to CarrierInfo(360f, 100f, 100),
            "ContainerShip2" to CarrierInfo(360f, 100f, 85),
            "ContainerShip3" to CarrierInfo(360f, 100f, 80, -0.01f),
            "MotorVessel" to CarrierInfo(360f, 100f, 100),
            "Titanic" to VesselBase.Companion.VesselInfo(900f, 12 * 60f, FloatRange(750f, 750f), verticalOffset = 0f, creationChance = 150, silhouetteIndex=10000, direction=-0.18f),
            "Iceberg" to VesselBase.Companion.VesselInfo(900f, 6 * 60f, FloatRange(750.1f, 750.1f), verticalOffset = 0.0f, creationChance = 50, silhouetteIndex=10000, direction=0.0f),
            "Ferry1" to CarrierInfo(360f, 100f, 75, -0.06f),
            "Ferry2" to CarrierInfo(360f, 100f, 85, -0.12f),
            "WarShip1" to WarShipInfo(45, 7.5f*60f, -0.16f),
            "WarShip2" to WarShipInfo(55, 350f, -0.16f),
            "WarShip3" to WarShipInfo(65, 300f, -0.16f),
            "WarShip4" to WarShipInfo(85, 250f, -0.16f),
            "Submarine1" to WarShipInfo(85, 300f, -0.2f),
        )

    }



}
