/*
 * Computes, for one GMT time and one place, the sun's and moon's elevation and azimuth, the moon's
 * distance, and its phase, lit fraction and limb angle. update() fills all of these in one pass.
 * Both bodies go from ecliptic to equatorial coordinates, then through the shared horizontal()
 * step. The illumination values are then derived from the two equatorial positions. The two
 * SkyPosition objects are reused, so readers see the values of the latest update().
 */
package astro

import geo.EarthPosition
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

/**
 * Where the sun and the moon stand in the sky of a place at a GMT time, and how the moon is lit,
 * by the usual low-precision formulas (a fraction of a degree off for the sun, about a degree for
 * the moon). Angles are in degrees; azimuth counts from the north through the east.
 */
class SunMoonState {
    val sunPosition = SkyPosition()
    val moonPosition = SkyPosition()

    /**
     * 0 new moon, 0.25 first quarter, 0.5 full moon, 0.75 last quarter.
     */
    var moonPhase = 0.0
        private set

    /**
     * Lit part of the moon's disc, 0..1.
     */
    var moonFraction = 0.0
        private set

    /**
     * Position angle of the moon's lit limb, counted from the north through the east.
     */
    var moonAngle = 0.0
        private set

    class SkyPosition {
        var elevation = 0.0
        var azimuth = 0.0
        /**
         * Kilometres for the moon; not set for the sun.
         */
        var distance = 0.0
    }

    fun update(gmt: Long, earthPosition: EarthPosition) {
        // Fractional days since J2000 noon; for example, a gmt 36 hours after it gives d = 1.5.
        val d = (gmt - J2000_NOON_MILLIS) / DAY.toDouble()
        // Negated, so that siderealTime, which subtracts lw, ends up adding the place's longitude.
        val lw = -earthPosition.longitude * RAD
        val phi = earthPosition.latitude * RAD

        // sun
        val m = (357.5291 + 0.98560028 * d) * RAD
        // Equation of centre in radians; at most about 1.92° at the largest sine term.
        val c = (1.9148 * sin(m) + 0.02 * sin(2 * m) + 0.0003 * sin(3 * m)) * RAD
        // Adds 180° and the perihelion longitude of 102.9372° to the corrected anomaly, giving the
        // sun's ecliptic longitude.
        val sunLon = m + c + (180.0 + 102.9372) * RAD
        // The sun lies on the ecliptic, so its ecliptic latitude is passed as 0.
        val sunDec = declination(sunLon, 0.0)
        val sunRa = rightAscension(sunLon, 0.0)
        horizontal(d, lw, phi, sunRa, sunDec, sunPosition)

        // moon
        val ml = (218.316 + 13.176396 * d) * RAD
        // The moon's mean anomaly drives both the main longitude term and the distance.
        val mm = (134.963 + 13.064993 * d) * RAD
        // Argument of latitude; it swings the moon up to 5.128° off the ecliptic.
        val mf = (93.272 + 13.229350 * d) * RAD
        val moonLon = ml + 6.289 * RAD * sin(mm)
        val moonLat = 5.128 * RAD * sin(mf)
        // Distance in kilometres: 364096 at mm = 0 and 405906 at mm = 180°.
        val moonDist = 385001 - 20905 * cos(mm)
        val moonDec = declination(moonLon, moonLat)
        val moonRa = rightAscension(moonLon, moonLat)
        horizontal(d, lw, phi, moonRa, moonDec, moonPosition)
        // parallax-free; refraction added near the horizon
        moonPosition.elevation += refraction(moonPosition.elevation * RAD) / RAD
        moonPosition.distance = moonDist

        // illumination
        val sunDist = 149598000.0
        // Elongation, the angle between sun and moon as seen from the earth, taken from their
        // equatorial coordinates.
        val elongation = acos(sin(sunDec) * sin(moonDec) + cos(sunDec) * cos(moonDec) * cos(sunRa - moonRa))
        // Phase angle at the moon: 0 when its full face is lit and π when it is dark. Including
        // both distances makes the sun's direction from the moon slightly differ from its
        // direction from the earth.
        val inc = atan2(sunDist * sin(elongation), moonDist - sunDist * cos(elongation))
        val angle = atan2(cos(sunDec) * sin(sunRa - moonRa),
            sin(sunDec) * cos(moonDec) - cos(sunDec) * sin(moonDec) * cos(sunRa - moonRa))
        // inc = 0 gives 1, inc = π/2 gives 0.5, and inc = π gives 0.
        moonFraction = (1 + cos(inc)) / 2
        // The sign of angle picks the half of the cycle. inc = π/2 gives 0.25 when angle is
        // negative and 0.75 otherwise. inc = π gives 0 or 1, both new moon.
        moonPhase = 0.5 + 0.5 * inc * (if (angle < 0) -1 else 1) / PI
        moonAngle = angle / RAD
    }

    private fun horizontal(d: Double, lw: Double, phi: Double, ra: Double, dec: Double, out: SkyPosition) {
        // Hour angle: 0 when the body is on the meridian, growing after it passes.
        val h = siderealTime(d, lw) - ra
        out.elevation = asin(sin(phi) * sin(dec) + cos(phi) * cos(dec) * cos(h)) / RAD
        // atan2 yields an azimuth counted from the south. A body on the meridian south of the
        // place has h = 0, so atan2(0, positive) is 0, and adding 180 turns that into 180 counted
        // from the north.
        val azimuthFromSouth = atan2(sin(h), cos(h) * sin(phi) - tan(dec) * cos(phi))
        out.azimuth = normalizeDegrees(azimuthFromSouth / RAD + 180.0)
    }

    private companion object {
        const val RAD = PI / 180
        const val DAY = 86_400_000L
        // 2000-01-01 12:00 GMT
        const val J2000_NOON_MILLIS = 946_728_000_000L
        /**
         * Tilt of the earth's axis in radians, shared by both coordinate conversions.
         */
        val OBLIQUITY = 23.4397 * RAD

        fun rightAscension(l: Double, b: Double): Double =
            atan2(sin(l) * cos(OBLIQUITY) - tan(b) * sin(OBLIQUITY), cos(l))

        fun declination(l: Double, b: Double): Double =
            asin(sin(b) * cos(OBLIQUITY) + cos(b) * sin(OBLIQUITY) * sin(l))

        /**
         * Local sidereal time in radians; it is not reduced to one turn, because only its sine and
         * cosine are used.
         */
        fun siderealTime(d: Double, lw: Double): Double = (280.16 + 360.9856235 * d) * RAD - lw

        fun refraction(h: Double): Double {
            // Negative heights are clamped to 0, so a body below the horizon gets the horizon's
            // refraction.
            val hh = if (h < 0) 0.0 else h
            // At h = 0 this gives 0.0002967 / tan(0.0351), about 0.00845 rad or 0.48°; it shrinks
            // quickly as h grows.
            return 0.0002967 / tan(hh + 0.00312536 / (hh + 0.08901179))
        }

        fun normalizeDegrees(value: Double): Double {
            // Kotlin's % keeps the dividend's sign, so -30 stays -30 here and becomes 330; 370
            // gives 10.
            val r = value % 360.0
            return if (r < 0) r + 360.0 else r
        }
    }
}
