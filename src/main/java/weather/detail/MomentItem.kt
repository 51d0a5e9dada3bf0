/*
 * Holds a MomentChart built from the inspector model's moment on the first getContainer call; the
 * update and attach hooks do nothing.
 */
package weather.detail

import app.ui.theme.MomentChart
import rs.lib.mp.pixi.DisplayObject

class MomentItem : DetailItem() {
    private val chartLazy = lazy { MomentChart(inspector.model.moment) }
    private val chart by chartLazy
    override fun getContainer(): DisplayObject = chart

    override fun update() {
    }

    override fun onAttached() {
    }

    override fun onDetached() {
    }
}
