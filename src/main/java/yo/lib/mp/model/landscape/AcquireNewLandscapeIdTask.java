/*
 * Base task for a new landscape's name and id, run on the platform default sink. Both fields start
 * null and change only through the final setters. The getters return whatever was last set.
 */
package yo.lib.mp.model.landscape;

import app.util.PlatformKt;

import rs.lib.mp.task.Task;

/**
 * Finds a name and an id for a new landscape; both stay null when none could be had.
 */
public abstract class AcquireNewLandscapeIdTask extends Task {
    private String landscapeName;
    private String id;

    public AcquireNewLandscapeIdTask() {
        super(PlatformKt.getDefaultSink());
    }

    public final String getLandscapeName() {
        return landscapeName;
    }

    public final void setLandscapeName(String landscapeName) {
        this.landscapeName = landscapeName;
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }
}
