/*
 * Starts the main screen, switches it to the americana landscape and follows its street life
 * through HostTestSupport.idleUntil, which keeps idling until a condition holds. keepsLane runs on
 * every pass, so any frame in which a car leaves its lane's line or moves against its lane fails
 * at once. Actions sent through onAction add a walker, halt the men and seat patrons, and the test
 * reads the traffic, the crossing and the seat groups to see a car held at the stop line and let
 * go once the walker has crossed.
 */
package americana.streetlife

import americana.AmericanaLandscape
import car.Car
import car.CarStreet
import mainwindow.ScreenTestSupport
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import street.Crossing
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.LandscapeManager
import yo.lib.mp.model.appdata.AppdataServer

/**
 * In the americana landscape the street life's cars drive along their lanes; a man walking over a
 * crossing holds the cars before it until he has crossed. Patrons take the cafe's free seats.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["americana.streetlife.AmericanaStreetLife"])
class StreetLifeTest {
    /**
     * One server per test instance, shut down after each test.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun carsKeepToTheirLanesAndStopAtACrossing() {
        // the town's land art is not shipped; its download fails, the street life runs on
        server.start()
        // Four 404 answers are queued for the landscape download requests the start makes.
        for (i in 0 until 4) server.enqueue(MockResponse().setResponseCode(404))
        AppdataServer.landscapeUrl = server.url("/landscape").toString()
        val fragment = ScreenTestSupport.start()
        // hosted is the host's holder; the landscape inside it is replaced once the new selection
        // has loaded.
        val hosted = fragment.win.scene.getLandscapeHost().getLandscape()
        fragment.win.selectLandscape(LandscapeManager.AMERICANA_ID, true)
        HostTestSupport.idleUntil { hosted.getLandscape() is AmericanaLandscape }
        val landscape = checkNotNull(hosted.getLandscape())
        val life = landscape.rootPart.children.filterIsInstance<AmericanaStreetLife>().single()
        HostTestSupport.idleUntil { life.isStarted }
        val traffic = life.getTraffic()
        // The vector scale turns a lane's z into the actor's world y, as keepsLane checks.
        val s = life.getVectorScale()
        val lanes = life.streets.filterIsInstance<CarStreet>().flatMap { it.getLanes()!!.asList() }
        // Each car's x from the previous check, used to see which way it moved.
        val lastX = HashMap<Car, Float>()
        // each car stays on its lane's line and drives only its lane's way
        fun keepsLane(): Boolean {
            for (car in traffic.cars) {
                val lane = checkNotNull(car.lane)
                assertTrue(lane in lanes)
                // The actor's world y must equal the lane's z at the car's x times the scale,
                // within 0.01.
                assertEquals(lane.zAt(car.x) * s, car.actor!!.getWorldY(), 0.01f)
                // Movement times lane.sign must never be negative: with sign -1 a move from 500 to
                // 498 gives 2 and passes, a move back to 502 fails.
                lastX[car]?.let { assertTrue(lane.sign * (car.x - it) >= 0) }
                lastX[car] = car.x
            }
            return true
        }
        // Waits for at least three cars on the road, checking lanes on every pass.
        HostTestSupport.idleUntil { keepsLane() && traffic.cars.size >= 3 }

        // a man walks from the upper sidewalk to the square, over the crossing at 790
        assertTrue(life.onAction("w"))
        // single fails unless exactly one crossing starts at x 790.
        val crossing = life.streets.filterIsInstance<Crossing>().single { it.x1 == 790f }
        HostTestSupport.idleUntil { crossing.isBusy() }
        // the men stop where they are: he stays on the crossing
        assertTrue(life.onAction("e"))
        var held: Car? = null
        HostTestSupport.idleUntil {
            keepsLane()
            held = traffic.cars.firstOrNull { car ->
                val lane = car.lane!!
                val z = lane.zAt(car.x)
                // The stop line lies half the crossing's width plus 6 before its centre on the
                // car's side: centre 800, width 20 and sign 1 give 800 - 16 = 784, where the car's
                // front, x plus half its length, must stand.
                val stopLine = crossing.xAt(z) - lane.sign * (crossing.widthAt(z) / 2 + 6f)
                car.isStopped && crossing.coversZ(z) && Math.abs(car.x + lane.sign * car.length / 2 - stopLine) < 0.01f
            }
            held != null
        }
        val car = checkNotNull(held)
        val x = car.x
        // The held car must not move at all for 300 ms of wall-clock time.
        val until = System.currentTimeMillis() + 300
        HostTestSupport.idleUntil { keepsLane() && System.currentTimeMillis() > until }
        assertEquals(x, car.x, 0f)

        // he walks on, and once he is over the car goes on past the crossing
        life.getActorController()!!.setRunning(true)
        HostTestSupport.idleUntil { keepsLane() && !crossing.isBusy() }
        val lane = car.lane!!
        // The car must get more than a full crossing width past the crossing's centre at its
        // lane's z.
        HostTestSupport.idleUntil { keepsLane() && lane.sign * (car.x - crossing.xAt(lane.zAt(car.x))) > crossing.widthAt(lane.zAt(car.x)) }

        // the cafe's second table seats two patrons; a third finds no seat and stays where he came out
        val table = life.seatGroups[2]
        assertTrue(life.onAction("q"))
        assertTrue(life.onAction("q"))
        val men = life.getMenController().men
        HostTestSupport.idleUntil { table.seats.all { seat -> men.any { it.x == seat.x && it.z == seat.z } } }
        assertTrue(life.onAction("q"))
        // The third patron finds no seat and gets no script.
        assertNull(men.last().script)
    }
}
