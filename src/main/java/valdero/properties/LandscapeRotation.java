/*
 * Reads a landscape's rotation from the default view in its manifest and exposes that value
 * through a static public accessor.
 */
package valdero.properties;

import yo.lib.mp.model.landscape.LandscapeInfo;

public abstract class LandscapeRotation {
	public static final int getLandscapeRotation(LandscapeInfo landscapeInfo) {
		return readRotation(landscapeInfo);
	}

	private static final int readRotation(LandscapeInfo landscapeInfo) {
		return landscapeInfo.getManifest().getDefaultView().getRotation();
	}
}
