/*
 * Makes a LandscapeTask for a landscape id; AppServices keeps the installed factory.
 */
package services

import landscapetask.LandscapeTask

abstract class LandscapeTaskFactory {
    abstract fun create(landscapeId: String): LandscapeTask
}
