/*
 * Creates a SunGlow for the landscape view, adds it to the container, and disposes it on teardown.
 */
package celestial

import landscape.LandscapePart

class CelestialPart : LandscapePart() {
    private lateinit var box: SunGlow

    override fun createViews() {
        val view = SunGlow(getLandscapeView())
        getContainer().addChild(view)
        box = view
    }

    override fun disposeViews() {
        box.dispose()
    }
}
