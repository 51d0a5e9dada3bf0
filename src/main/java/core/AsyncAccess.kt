package core

import rs.lib.mp.task.Task

/**
 * Access to something that is ready once [task] has finished.
 */
class AsyncAccess(val task: Task)
