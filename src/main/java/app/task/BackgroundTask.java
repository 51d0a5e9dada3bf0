/*
 * Abstract Task subclass that adds no members of its own.
 */
package app.task;

import rs.lib.mp.task.Task;

public abstract class BackgroundTask extends Task {
}
