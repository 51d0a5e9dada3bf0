/*
 * Holds the build's release flag, which starts as true.
 */
package yo.lib.mp.model

object Version {
    /**
     * False for debug builds; the host sets it when it configures the model.
     */
    @JvmField
    var RELEASE = true
}
