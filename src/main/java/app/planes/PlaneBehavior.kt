/*
 * Base behavior for a Plane, reading its actor on each access.
 */
package app.planes

import app.script.Behavior

abstract class PlaneBehavior(var plane: Plane) : Behavior() {
    val actor get() = plane.getActor()
}
