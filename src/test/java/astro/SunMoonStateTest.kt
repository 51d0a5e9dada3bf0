/*
 * Runs SunMoonState.update for one instant and place and compares every output with reference
 * values: sun and moon position, moon distance, phase, lit fraction and angle.
 */
package astro

import geo.EarthPosition
import org.junit.Assert.assertEquals
import org.junit.Test

class SunMoonStateTest {
    @Test
    fun sunAndMoonPositionForAKnownTimeAndPlace() {
        // 2013-03-05 00:00 GMT at 50.5 N, 30.5 E (Kyiv); reference values of the same method
        val state = SunMoonState()
        state.update(1362441600000L, EarthPosition(50.5, 30.5))

        // A sun near -40 elevation is far below the horizon, while the moon, at 0.834, is just
        // above it; the angles are held to within 0.02.
        assertEquals(-40.11, state.sunPosition.elevation, 0.02)
        assertEquals(36.74, state.sunPosition.azimuth, 0.02)

        assertEquals(0.834, state.moonPosition.elevation, 0.02)
        assertEquals(123.94, state.moonPosition.azimuth, 0.02)
        assertEquals(364121.4, state.moonPosition.distance, 1.0)
        // just past last quarter, a little under half lit
        assertEquals(0.7548, state.moonPhase, 0.001)
        assertEquals(0.4848, state.moonFraction, 0.001)
        assertEquals(95.87, state.moonAngle, 0.05)
    }
}
