/*
 * Ties the Americana landscape's houses, square and cafe to a street simulation of pedestrians and
 * cars. `preload()` creates an actors preload task and keeps it. `doStart()` then takes the men
 * and cars from that task, builds the streets from `streetLayout` and `cellPositions`, and wires
 * door gate locations and a four-chair cafe onto those streets. `doStart()` therefore needs
 * `preload()` to run first. `doDispose()` cancels the task if it is still running. Key actions q,
 * w and e seat a patron, walk a pedestrian to "area5" and pause the actors.
 */
package americana.streetlife

import americana.AmericanaLandscape
import cafe.Cafe
import cafe.CafeChair
import cafe.CafeTable
import car.CarStreet
import landscape.Spot
import app.util.Logger
import man.RouteScript
import rs.lib.mp.task.Task
import script.Script
import seat.SeatGroup
import street.ActorsPreloadTask
import street.CarController
import street.Controller
import street.Crossing
import street.GateLocation
import street.GridCell
import street.HouseGateLocation
import street.Lane
import street.SpotController
import street.Street
import street.StreetElement
import street.StreetLife
import street.StreetLocation

/**
 * Street indices used below (0 and 3 as CarStreet, 1 and 4 as Street) are cast without checks, so
 * `streets` must hold those types at those positions once `setupStreets` has run.
 */
class AmericanaStreetLife(name: String) : StreetLife(name) {
    /**
     * Set by `preload()` and cleared by `doStart()` after its results are taken. `doDispose()`
     * also clears it after cancelling, so it is non-null only between preload and start.
     */
    private var preloadTask: ActorsPreloadTask? = null
    /**
     * Seven elements in order: car street, sidewalk, street, car street, sidewalk, and two
     * crossings at x 403 and 790. Each street spans x from -300 to 1500.
     */
    var streetLayout: Array<StreetElement> = arrayOf(
        CarStreet(
            -300f,
            1500f,
            831f,
            810f,
            arrayOf(Lane(1, 831f, 831f), Lane(2, 800f, 800f))
        ),
        Street(-300f, 1500f, 852f, 860f),
        Street(-300f, 1500f, 975f),

        CarStreet(
            -300f,
            1500f,
            1000f,
            1070f,
            arrayOf(Lane(1, 1050f, 1050f), Lane(2, 1000f, 1000f))
        ),
        Street(-300f, 1500f, 1085f, 1095f),
        Crossing(403f, 403f, 25f, 30f, 1095f, 860f),
        Crossing(790f, 790f, 25f, 30f, 1095f, 860f)
    )
    /**
     * Handed to `setupStreets` together with `streetLayout` in `doStart()`.
     */
    private val cellPositions = arrayOf(
        GridCell(0, 0),
        GridCell(1, 0),
        GridCell(2, 0),
        GridCell(3, 0),
        GridCell(4, 0),
        GridCell(0, 1),
        GridCell(1, 1),
        GridCell(2, 1),
        GridCell(3, 1),
        GridCell(4, 0)
    )

    // Two tables with two chairs each, placed along the sidewalk
    private fun buildCafe(): Cafe {
        // Chair coordinates are layout values multiplied by the vector scale. For example, with a
        // scale of 2, cafeChair1's 626 becomes 1252. Each chair gets its cafe and table before
        // `addChair`.
        val s = getVectorScale()
        val street = streets[1] as Street
        val cafe = Cafe(this)
        addCafe(cafe)
        val t1 = CafeTable("cafeTable1")
        cafe.addTable(t1)
        var chair = CafeChair("cafeChair1", street, 626f * s, 890f * s, 620f * s, 1117f * s, 2)
        chair.cafe = cafe
        chair.table = t1
        cafe.addChair(chair)
        chair = CafeChair("cafeChair2", street, 654f * s, 890f * s, 660f * s, 1117f * s, 1)
        chair.cafe = cafe
        chair.table = t1
        cafe.addChair(chair)
        val t2 = CafeTable("cafeTable2")
        cafe.addTable(t2)
        chair = CafeChair("cafeChair3", street, 724f * s, 890f * s, 715f * s, 1117f * s, 2)
        chair.cafe = cafe
        chair.table = t2
        cafe.addChair(chair)
        chair = CafeChair("cafeChair4", street, 753f * s, 890f * s, 760f * s, 1117f * s, 1)
        chair.cafe = cafe
        chair.table = t2
        cafe.addChair(chair)
        return cafe
    }

    /**
     * Runs only after `setupStreets`, since it reads `streets`. It makes a gate location for each
     * building door and registers each one. It then gives each car street's first lane the list of
     * gates it serves.
     */
    private fun placeHouses() {
        val street = streets[1] as Street
        val americana = getLandscapeView().getLandscape() as AmericanaLandscape
        val carStreet = streets[0] as CarStreet
        val gw0 = HouseGateLocation(this, americana.getHousesPart().house0.frontBuilding.getDoor(), "house0", street, carStreet)
        val gw1 = HouseGateLocation(this, americana.getHousesPart().house1.building.getDoor(), "house1", street, carStreet)
        val gw2 = HouseGateLocation(this, americana.getHousesPart().house2.getBuilding().getDoor(), "house2", street, carStreet)
        val gwShop = HouseGateLocation(this, americana.getHousesPart().shop.building.getEntrance(), "shop", street, carStreet)
        val gwCafe = HouseGateLocation(this, americana.getHousesPart().cafe.building.getDoor(), "cafe", street, carStreet)
        val gw3 = HouseGateLocation(this, americana.getHousesPart().house3.getBuilding().getDoor(), "house3", street, carStreet)
        val gw4 = HouseGateLocation(this, americana.getHousesPart().house4.building.getDoor(), "house4", street, carStreet)
        val gw5 = HouseGateLocation(this, americana.getHousesPart().house5.frontBuilding.getDoor(), "house5", street, carStreet)
        val houseGates = listOf(gw0, gw1, gw2, gwShop, gwCafe, gw3, gw4, gw5)
        // `checkNotNull` throws IllegalStateException if the car street has no lanes. Lane 0
        // receives all eight house and shop gates.
        val carGateways = checkNotNull(carStreet.getLanes())
        carGateways[0].gateLocations = houseGates
        // Every gate is both added and registered; the square gates below go through the same two
        // calls.
        for (i in houseGates.indices) {
            addGateLocation(houseGates[i] as GateLocation)
            registerGateLocation(houseGates[i] as GateLocation)
        }
        val cafe = buildCafe()
        addCafe(cafe)
        // The square's church, town hall and house doors use the lower sidewalk at index 4 and the
        // car street at index 3.
        val lifeGateways = (streets[4] as Street)
        val streetLife = (streets[3] as CarStreet)
        val gwChurch = HouseGateLocation(this, americana.getSquarePart().church.getDoor(), "church", lifeGateways, streetLife)
        val gwTownHall1 = HouseGateLocation(this, americana.getSquarePart().townHall.getDoor(), "townHall.door1", lifeGateways, streetLife)
        val gwTownHall2 = HouseGateLocation(this, americana.getSquarePart().townHall.getSecondDoor(), "townHall.door2", lifeGateways, streetLife)
        val gw2c = HouseGateLocation(this, americana.getSquarePart().house.getDoor(), "house2", lifeGateways, streetLife)
        val gateways = listOf(gwChurch, gwTownHall1, gwTownHall2, gw2c)
        for (i in gateways.indices) {
            addGateLocation(gateways[i] as GateLocation)
            registerGateLocation(gateways[i] as GateLocation)
        }
        // The square gates go on the first lane of the lower car street, leaving the house gates
        // on the upper lane.
        val streetLifeGateways = checkNotNull(streetLife.getLanes())[0]
        streetLifeGateways.gateLocations = gateways
    }

    /**
     * Teardown order: cancel a still-running preload task, dispose traffic only if the life was
     * started, then call `super.doDispose()`.
     */
    override fun doDispose() {
        Logger.info("AmericanaStreeetLife.doDispose()")
        val task = preloadTask
        if (task != null) {
            Logger.info("classicTownActorsPreloadTask.isRunning()=" + task.isRunning)
            if (task.isRunning) {
                task.cancel()
            }
            preloadTask = null
        }
        // The traffic is disposed only when `isStarted` is true.
        if (isStarted) {
            getTraffic().dispose()
        }
        super.doDispose()
    }

    /**
     * Returns true only for "q", "w" and "e". Any other action gets false.
     */
    override fun onAction(action: String): Boolean {
        return when (action) {
            "q" -> {
                this.onKeyQ()
                true
            }
            "w" -> {
                this.onKeyW()
                true
            }
            "e" -> {
                this.pauseActors()
                true
            }
            else -> false
        }
    }

    /**
     * `super.doStart()` runs before this class takes the preloaded actors.
     */
    override fun doStart() {
        super.doStart()
        Logger.info("AmericanaStreetLife.doStart()")
        // Throws IllegalStateException if `preload()` was never called or dispose already cleared
        // the task. A second `doStart()` also throws, because the reference is nulled just below.
        val r = checkNotNull(preloadTask)
        setMen(r.getMen())
        preloadTask = null
        cars = r.getCars()
        // Must precede `placeHouses()` and the `mainStreetZ` read, both of which index into
        // `streets`.
        setupStreets(streetLayout, cellPositions)
        mainStreetZ = (streets[1] as Street).z
        placeHouses()
    }

    /**
     * Inside `apply`, `this` is the CarController, so the label passes this street life to the
     * spawner.
     */
    override fun createCarController(): CarController {
        return CarController(this).apply {
            setCarFactory(TownCarSpawner(this@AmericanaStreetLife))
        }
    }

    /**
     * Five spots; the first is given in three coordinates, the other four in two.
     */
    override fun createSpotController(): SpotController {
        return SpotController(this).apply {
            setSpots(arrayOf(Spot.create3d(840f, 300f, 1034f), Spot.create2d(940f, 1146f), Spot.create2d(615f, 1127f), Spot.create2d(684f, 1047f), Spot.create2d(890f, 1105f)))
        }
    }

    /**
     * Sets both controller parameters to 0.5. This is skipped when there is no actor controller.
     */
    override fun doInit() {
        super.doInit()
        val mp = getActorController()
        if (mp != null) {
            val params = mp.params
            params[Controller.PARAM_START] = 0.5f
            params[Controller.PARAM_END] = 0.5f
        }
    }

    /**
     * The returned task is also stored, so `doStart()` can read its men and cars and `doDispose()`
     * can cancel it.
     */
    override fun preload(): Task {
        val result = ActorsPreloadTask(this.getContext())
        this.preloadTask = result

        return result
    }

    /**
     * The man is added before a seat is looked for. When `findFreeSeat` returns null, a warning is
     * logged and the man stays unseated.
     */
    private fun seatPatron() {
        val group = getMenController().createMan(6)
        group.setWalkSpeed(0.1f)
        addMan(group)
        // Index 2 is cast without a check and throws ClassCastException if it holds another type.
        val cafeStreet = seatGroups[2] as SeatGroup
        val cafe = cafeStreet.findFreeSeat(group)
        if (cafe == null) {
            Logger.warning("All seats are busy")
            return
        }

        cafeStreet.takeSeat(cafe)
    }

    // Walks a new man from the sidewalk to "area5"
    private fun runPedestrianScript() {
        // Starts at x 1000 on the sidewalk at index 1, at a random z across that sidewalk's width.
        val group = getMenController().createMan(6)
        group.setWalkSpeed(0.1f)
        val streetLifeGateways: Street = streets[1] as Street
        val fromPlace = StreetLocation()
        fromPlace.street = streetLifeGateways
        fromPlace.x = 1000f
        fromPlace.z = streetLifeGateways.randomZ()
        // The cast fails if no location is named "area5" or it is not a StreetLocation.
        val toPlace = findLocation("area5") as StreetLocation
        val route = getMenController().findRoute(fromPlace, toPlace)
        val script: Script = RouteScript(group, route)
        script.onFinishCallback = ScriptEndListener()
        group.runScript(script)
    }

    /**
     * Only stops the actor controller; no action here restarts it.
     */
    private fun pauseActors() {
        val mp = getActorController()
        mp?.setRunning(false)
    }

    /**
     * Callback that ignores script completion.
     */
    private class ScriptEndListener : Script.Callback {
        override fun onEvent(script: Script) {}
    }

    private fun onKeyQ() {
        seatPatron()
    }

    private fun onKeyW() {
        runPedestrianScript()
    }
}
