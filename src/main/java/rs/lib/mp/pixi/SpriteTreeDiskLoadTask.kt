/*
 * Loads a sprite tree from disk as two subtasks: the texture at path plus ".png" and the node tree
 * at path plus ".bin". The subtasks are created in doInit. Once they finish, doFinish pairs their
 * results into the SpriteTree stored in tree.
 */
package rs.lib.mp.pixi

import core.AssetPath
import fb.FbLoadTask
import fb.FbLoader
import fb.MpFbDisplayObject
import rs.lib.mp.task.TaskEvent

class SpriteTreeDiskLoadTask(renderer: MpPixiRenderer, private val path: String, private  val priority: Int) : SpriteTreeLoadTask(renderer) {
    private lateinit var textureLoadTask: TextureLoadTask
    private lateinit var dobTreeTask: FbLoadTask
    private var dobNode: MpFbDisplayObject? = null

    init {
        name = "SpriteTreeDiskLoadTask(), path=" + path
    }

    /**
     * Nothing is built unless both loads succeed; on failure a loaded texture is released so it
     * does not leak (a cancelled texture load has none).
     */
    override fun doFinish(event: TaskEvent) {
        super.doFinish(event)
        // After an early cancel in doInit the lateinit subtask fields may never have been set,
        // which the isInitialized check below also covers.
        if (!isStarted) {
            return
        }
        if (!isSuccess) {
            if (this::textureLoadTask.isInitialized && textureLoadTask.isSuccess) {
                textureLoadTask.getTexture().dispose()
            }
            return
        }
        dobNode = dobTreeTask.getResult() as MpFbDisplayObject
        val texture = textureLoadTask.getTexture()
        // The texture passes to the SpriteTree, whose dispose releases it.
        texture.setPath(path)
        tree = SpriteTree(texture, dobNode!!)
    }

    override fun doInit() {
        // A disposed renderer cancels the task before any subtask is added.
        if (renderer.isDisposed()) {
            cancel()
            return
        }
        val texturePath = "$path.png"
        val task = TextureLoader.createTask(renderer, AssetPath(texturePath))
        // Priority and flag go to the texture subtask only.
        task.setPriority(priority)
        task.setFlag(getFlag())
        add(task)
        textureLoadTask = task
        val dobTreePath = "$path.bin"
        val dobTreeTask = FbLoader.createTask(AssetPath(dobTreePath), "FbDisplayObject")
        add(dobTreeTask)
        this.dobTreeTask = dobTreeTask
    }

    override fun toString(): String {
        return super.toString() + ", path=" + path
    }
}
