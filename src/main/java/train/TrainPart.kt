/*
 * Adds a passenger train to the landscape on attach and removes it on detach. On attach the train
 * gets its locomotive, goes into the part's container at its right bound and starts. From then on,
 * each context tick moves it by the tick's delta.
 */
package train

import landscape.LandscapePart
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * The train of a landscape with a railway: a locomotive that enters from the view's right edge
 * and runs along it with the landscape's ticks; a tap stops or starts it.
 */
class TrainPart : LandscapePart("train") {
    var train: Train? = null
        private set

    private val tickListener = EventListener<DeltaEvent?> { e -> train?.tick(e?.delta as Long) }

    override fun doAttach() {
        val view = getLandscapeView()
        val train = Train(view, "passenger")
        train.setLocomotive(Locomotive(train, view, DisplayObjectContainer()).apply { setLength(LOCOMOTIVE_LENGTH) })
        getContainer().addChild(train.dob)
        train.setX(train.getRightBound())
        this.train = train
        getContext().tickEvent.add(tickListener)
        train.start()
    }

    override fun doDetach() {
        // The tick listener is removed before the train is dropped, so no tick reaches a disposed
        // train.
        getContext().tickEvent.remove(tickListener)
        val train = train ?: return
        this.train = null
        getContainer().removeChild(train.dob)
        train.dob.dispose()
    }

    private companion object {
        const val LOCOMOTIVE_LENGTH = 120f
    }
}
