/*
 * Task with no behavior beyond BaseTask, built on the platform default sink.
 */
package yo.lib.mp.model.landscape.saf;

import app.util.PlatformKt;

import rs.lib.mp.task.BaseTask;

public final class SaveTextFileTask extends BaseTask {
    public SaveTextFileTask() {
        super(PlatformKt.getDefaultSink());
    }
}
