/*
 * Acquires a new landscape id inside the DocumentFile landscape storage, and falls back to the
 * plain file variant when that storage is missing. doStart checks availability first; if the
 * storage dir is unavailable, it forgets the current folder, dispatches a major-change signal and
 * creates the file child task before calling the base start. doRun then either delegates to that
 * child, copying its name and id, or creates a directory named "p" plus the current millis in the
 * MY folder and uses that folder's URI string as the id.
 */
package yo.lib.mp.model.landscape.saf;

import android.net.Uri;

import saf.SafHelper;

import app.util.Logger;

import yo.lib.mp.model.YoStorageExtensionsKt;
import yo.lib.mp.model.landscape.AcquireNewFileLandscapeIdTask;
import yo.lib.mp.model.landscape.AcquireNewLandscapeIdTask;
import yo.lib.mp.model.landscape.author.LandscapeStorageNotifier;
import yo.lib.mp.model.storage.YoStorage;

import app.util.PlatformKt;

import androidx.documentfile.provider.DocumentFile;

public final class AcquireNewSafLandscapeIdTask extends AcquireNewLandscapeIdTask {
    private AcquireNewFileLandscapeIdTask childTask;

    @Override
    public void doRun() {
        AcquireNewFileLandscapeIdTask childTask = this.childTask;
        if (childTask != null) {
            // The child's doRun is called directly instead of starting it as a task, so it runs
            // inside this task's run and only its name and id are carried over.
            childTask.doRun();
            setLandscapeName(childTask.getLandscapeName());
            setId(childTask.getId());
            return;
        }
        Logger.info("MelvaDex.LandscapeStorage", "acquiring landscape id ...");
        DocumentFile myFolder = YoStorageExtensionsKt.getLandscapeStorage(YoStorage.INSTANCE).findOrCreateDir(LandscapeStorage.StorageDirType.MY);
        // If the MY folder cannot be found or created, neither name nor id is set here.
        if (myFolder != null) {
            setLandscapeName("p" + PlatformKt.nowMillis());
            SafHelper safHelper = SafHelper.INSTANCE;
            String landscapeName = getLandscapeName();
            if (landscapeName == null) {
                throw new IllegalStateException("Required value was null.");
            }
            DocumentFile document = safHelper.createDirectory(myFolder, landscapeName);
            String path = null;
            Uri uri;
            // The id stays null unless the directory was created and its URI string is non-null,
            // and the log line only appears in that case.
            if (document != null && (uri = document.getUri()) != null && (path = uri.toString()) != null) {
                Logger.info("MelvaDex.LandscapeStorage", "new landscape id " + path);
            }
            setId(path);
        }
    }

    @Override
    protected void doStart() {
        LandscapeStorage storage = YoStorageExtensionsKt.getLandscapeStorage(YoStorage.INSTANCE);
        // The fallback child is assigned before super.doStart is called, because doRun reads it to
        // choose between the two paths.
        if (!storage.isStorageDirAvailable()) {
            Logger.info("MelvaDex.LandscapeStorage", "SAF storage NOT available");
            storage.forgetCurrentStorageFolder();
            LandscapeStorageNotifier.INSTANCE.dispatchMajorChange();
            this.childTask = new AcquireNewFileLandscapeIdTask();
        }
        super.doStart();
    }
}
