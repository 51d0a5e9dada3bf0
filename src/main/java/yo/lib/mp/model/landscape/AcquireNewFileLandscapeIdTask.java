package yo.lib.mp.model.landscape;

import app.util.PlatformKt;

import rs.lib.mp.file.LocalFile;

import yo.lib.mp.model.Disk;

/**
 * Just supplies new unique landscape id
 */
public final class AcquireNewFileLandscapeIdTask extends AcquireNewLandscapeIdTask {
    @Override
    public void doRun() {
        String engineAuthorRoot = Disk.getStorageDirPath(6);
        setLandscapeName("p" + PlatformKt.nowMillis());
        String landscapePath = engineAuthorRoot + "/" + getLandscapeName();
        String id = "file://" + landscapePath;
        // When mkdirs reports false the id is set to null, though the landscape name stays set.
        setId(!new LocalFile(landscapePath).mkdirs() ? null : id);
    }
}
