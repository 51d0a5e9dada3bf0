/*
 * Draws the outline of a width-by-height box from four child segments of thickness 2; the size
 * setters move segment endpoints and color is pushed to every segment.
 */
package rs.lib.mp.pixi

class Rectangle : DisplayObjectContainer() {
    private val topSegment = Segment()
    private val rightSegment = Segment()
    private val bottomSegment = Segment()
    private val leftSegment = Segment()

    /**
     * Setters write only coordinates equal to width or height; if the rest stay zero, width 10 and
     * height 5 give lines at x = 0, x = 10, y = 0 and y = 5.
     */
    var width = 0f
        set(value) {
            field = value
            rightSegment.startPoint.data[0] = value
            rightSegment.endPoint.data[0] = value
            bottomSegment.endPoint.data[0] = value
            leftSegment.endPoint.data[0] = value
        }

    var height = 0f
        set(value) {
            field = value
            topSegment.endPoint.data[1] = value
            rightSegment.endPoint.data[1] = value
            leftSegment.startPoint.data[1] = value
            leftSegment.endPoint.data[1] = value
        }

    override var color: Int = 0
        set(value) {
            field = value

            children.forEach { child ->
                child.color = value
            }
        }

    init {
        addChild(topSegment)
        addChild(rightSegment)
        addChild(bottomSegment)
        addChild(leftSegment)

        children.forEach { child ->
            (child as Segment).thickness = 2f
        }
    }
}
