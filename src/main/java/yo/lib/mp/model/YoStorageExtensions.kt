/*
 * Exposes YoStorage's landscape access as LandscapeStorage by a cast, which throws
 * ClassCastException when the access is another type.
 */
@file:JvmName("YoStorageExtensionsKt")

package yo.lib.mp.model

import yo.lib.mp.model.landscape.saf.LandscapeStorage
import yo.lib.mp.model.storage.YoStorage

val YoStorage.landscapeStorage: LandscapeStorage
    get() = landscapeStorageAccess as LandscapeStorage
