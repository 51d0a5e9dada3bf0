package landscapetask

import rs.lib.mp.task.Task

/**
 * Loads the landscape with the given id.
 */
abstract class LandscapeTask(val landscapeId: String) : Task()
