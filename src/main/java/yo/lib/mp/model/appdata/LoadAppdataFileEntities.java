/*
 * Task that, when run, copies every appdata row from the options database into an in-memory list,
 * which callers read through getEntities after the run.
 */
package yo.lib.mp.model.appdata;

import java.util.ArrayList;
import java.util.List;

import app.util.PlatformKt;

import rs.lib.mp.task.BaseTask;

import yo.lib.mp.model.database.MpOptionsDatabaseAccess;

import entity.AppdataEntity;

public final class LoadAppdataFileEntities extends BaseTask {
    private final List<AppdataEntity> entities = new ArrayList<>();

    public LoadAppdataFileEntities() {
        super(PlatformKt.getDefaultSink());
    }

    @Override
    public void doRun() {
        // Rows are appended to the existing list, so running one instance twice leaves each row in
        // it twice.
        for (AppdataEntity item : MpOptionsDatabaseAccess.INSTANCE.getDb().getAppdataDao().getAll().executeAsList()) {
            this.entities.add(item);
        }
    }

    /**
     * Returns the task's own list rather than a copy, so callers see its later additions and can
     * modify it.
     */
    public final List<AppdataEntity> getEntities() {
        return this.entities;
    }
}
