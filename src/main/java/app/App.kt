/*
 * Keeps a static reference to the most recently created App, so stage controls can reach the atlas
 * and the main view. get, getInstance and getContext are the same lookup, and all throw until an
 * App exists.
 */
package app

import main.MainView
import rs.lib.mp.pixi.AtlasRegions

/**
 * The running app's display side, reached statically by the controls on the stage. It holds the
 * UI atlas their icons come from. The latest App created is the current one.
 */
class App(private val atlas: AtlasRegions) {

    init {
        instance = this
    }

    fun getAtlas(): AtlasRegions = atlas

    /**
     * The main window's view, set once it is built.
     */
    lateinit var mainView: MainView

    companion object {
        /**
         * Overwritten by each new App and never cleared.
         */
        private var instance: App? = null

        /**
         * Throws when no App has been created yet.
         */
        @JvmStatic
        fun getInstance(): App = checkNotNull(instance) { "App not created" }

        @JvmStatic
        fun get(): App = getInstance()

        /**
         * The current App, as the controls reach its atlas.
         */
        @JvmStatic
        fun getContext(): App = getInstance()
    }
}
