/*
 * Builds display objects from a tree of MpFbDisplayObject nodes whose texture regions all lie on
 * one TextureAtlas. On construction it indexes every exported node below the tree root by name.
 * Lookups by key then build fresh objects on demand: buildTree makes whole subtrees, while
 * loadDisplayObject and addLoadedChild make a single object that carries its node in a holder, so
 * addChildByKey can attach children later. Children added later are inserted in the order the node
 * lists them. dispose empties the index and releases the atlas, so later lookups come back empty.
 */
package rs.lib.mp.pixi

import report.ErrorReporter
import fb.FbRegion
import fb.MpFbDisplayObject
import fb.MpFbDisplayObjectHolder
import app.util.Logger

class SpriteTree(private val texture: TextureAtlas, private val dobTree: MpFbDisplayObject) {
    /**
     * Cached result of getRoot; cleared by dispose.
     */
    private var root: DisplayObjectContainer? = null
    /**
     * Exported nodes by name; if two share a name, the one registered last wins.
     */
    private val dobsByName: HashMap<String, MpFbDisplayObject> = HashMap()
    private var scale = 1f
    private var disposed: Boolean = false

    /**
     * Only the root's children are walked, so the root node itself is never indexed.
     */
    init {
        val c = dobTree.childCount()
        (0 until c).forEach{i -> registerNode(checkNotNull(dobTree.childAt(i)))}
    }

    /**
     * A region, x and y are required; a missing one throws. Pivot and alpha are optional, and a
     * NaN value leaves the Image default in place.
     */
    private fun buildImage(node: MpFbDisplayObject): Image {
        val region = node.region()
        require(region != null) { "SpriteTreeLoadTask.buildImage(), \"region\" node missing, skipped" }
        val texture = createTexture(region)
        val image = Image(texture)
        image.name = null
        if (node.name() != null) {
            image.name = node.name()
        }
        val x = node.x()
        val y = node.y()
        image.x = checkNotNull(x).toFloat()
        image.y = checkNotNull(y).toFloat()
        var value = node.pivotX()?.toFloat()
        value?.let {
            if (!it.isNaN()) {
                image.pivotX = it
            }
        }
        value = node.pivotY()?.toFloat()
        if (value != null) if (!value.isNaN()) {
            image.pivotY = value
        }
        value = node.alpha()?.toFloat()
        if (value != null) if (!value.isNaN()) {
            image.alpha = value
        }

        return image
    }

    /**
     * Frames come from buildTextures, so a node with no region list becomes a one-frame clip of
     * its single region.
     */
    private fun buildMovieClip(node: MpFbDisplayObject): MovieClip {
        val textures = buildTextures(node)
        val movieClip = MovieClip(requireNotNull(textures).toTypedArray())
        movieClip.name = node.name()
        val x = checkNotNull(node.x())
        val y = checkNotNull(node.y())
        movieClip.x = x.toFloat()
        movieClip.y = y.toFloat()
        var value = node.pivotX()?.toFloat()
        value?.let {
            if (!it.isNaN()) {
                movieClip.pivotX = it
            }
        }
        value = node.pivotY()?.toFloat()
        if (value != null) if (!value.isNaN()) {
            movieClip.pivotY = value
        }
        value = node.alpha()?.toFloat()
        if (value != null) if (!value.isNaN()) {
            movieClip.alpha = value
        }
        return movieClip
    }

    /**
     * Each region becomes a TextureRegion for its x, y, width and height on the shared atlas. A
     * node with a non-zero regionCount uses its region list; otherwise its single region must
     * exist.
     */
    private fun buildTextures(node: MpFbDisplayObject?): ArrayList<TextureRegion>? {
        if (node == null) {
            Logger.log("SpriteTree.buildTexturesForNode(), node missing")
            return null
        }
        var regions = ArrayList<TextureRegion>()
        val n = node.regionCount()
        if (n != 0) {
            (0 until n).forEach {
                val region = node.regionAt(it)
                val x = region.x().toFloat()
                val y = region.y().toFloat()
                val w = region.width().toFloat()
                val h = region.height().toFloat()
                regions.add(TextureRegion(texture, Rectangle2(x, y, w, h)))
            }
        }
        else {
            val region = checkNotNull(node.region())
            val x = region.x().toFloat()
            val y = region.y().toFloat()
            val w = region.width().toFloat()
            val h = region.height().toFloat()
            regions.add(TextureRegion(texture, Rectangle2(x, y, w, h)))
        }

        return regions
    }

    private fun createTexture(region: FbRegion): TextureRegion {
        val x = region.x().toFloat()
        val y = region.y().toFloat()
        val w = region.width().toFloat()
        val h = region.height().toFloat()
        return TextureRegion(texture, Rectangle2(x, y, w, h))
    }

    /**
     * Children are registered before their parent. A node is indexed only when its exported value
     * reads as true, and such a node must have a name.
     */
    private fun registerNode(node: MpFbDisplayObject) {
        val count = node.childCount()
        (0 until  count).forEach { registerNode(node.childAt(it))}
        val flag = node.exported()
        if (flag != null  && flag.toBoolean()) {
            dobsByName.put(checkNotNull(node.name()), node)
        }
    }

    /**
     * Images and movie clips are returned without children. Any child that has an exported value,
     * whatever it reads, is left out, so it can be reached only through its key.
     */
    fun buildTree(fbDob: MpFbDisplayObject): DisplayObject {
        val result = createDisplayObject(fbDob)
        if (result !is DisplayObjectContainer) return result;
        if (fbDob.childCount() > 0) {
            val count = fbDob.childCount()
            (0 until count).forEach {
                val childNode = fbDob.childAt(it)
                if (childNode.exported() != null) return@forEach
                val  child = buildTree(childNode)
                result.addChild(child)
            }
        }
        return result
    }

    fun getDisplayObject(key: String): DisplayObject {
        return checkNotNull(findDisplayObject(key))
    }

    /**
     * A missing key is sent to ErrorReporter with the key and the disposed flag, then null is
     * returned; getDisplayObject turns that null into an IllegalStateException. Each call builds a
     * new subtree.
     */
    fun findDisplayObject(key: String): DisplayObject? {
        val node = dobsByName.get(key)
        if (node == null) {
            val logger = ErrorReporter
            logger.putString("key", key)
            logger.putBoolean("SpriteTree.isDisposed", disposed)
            logger.report(IllegalStateException("SpriteTree, dob not found"))
            return null
        }

        return buildTree(node)

    }

    /**
     * Any type other than image or movieClip, null included, gives an empty container. A
     * container's position is optional, but if x is present then y must be too. Only containers
     * take rotation.
     */
    fun createDisplayObject(fbDob: MpFbDisplayObject):DisplayObject {
        val type = fbDob.type()
        if (type != null) {
            if ("image" == type) {
                return buildImage(fbDob)
            }
            if ("movieClip" == type) {
                return buildMovieClip(fbDob)
            }
        }

        val result = DisplayObjectContainer()
        result.name = null
        if (fbDob.name() != null) {
            result.name = fbDob.name()
        }
        val x = fbDob.x()
        if (x != null) {
            result.x = x.toFloat()
            val y = checkNotNull(fbDob.y())
            result.y = y.toFloat()
        }
        var value = fbDob.pivotX()?.toFloat()
        value?.let {
            if (!it.isNaN()) result.pivotX = it
        }
        value = fbDob.pivotY()?.toFloat()
        if (value != null) if (!value.isNaN()) result.pivotY = value
        value = fbDob.rotation()?.toFloat()
        if (value != null) if (!value.isNaN()) result.rotation = value
        value = fbDob.alpha()?.toFloat()
        if (value != null) if (!value.isNaN()) result.alpha = value

        return result
    }

    /**
     * Builds the node alone, without children. The holder attached as data lets addChildByKey and
     * addLoadedChild add its children later.
     */
    fun loadDisplayObject(name: String): DisplayObject? {
        val fbDob = findDobByName(name)?: return null
        val result = createDisplayObject(fbDob)
        val fbDobData = MpFbDisplayObjectHolder(fbDob)
        result.data = fbDobData

        return result
    }

    /**
     * Same single-object build, but with no holder attached and no error report when the key is
     * missing.
     */
    fun peekDisplayObject(key: String): DisplayObject? {
        val fbDob = dobsByName.get(key) ?: return null
        val fbDobData = createDisplayObject(fbDob)
        return fbDobData
    }

    fun getTextures(key: String): Array<TextureRegion> {

        return checkNotNull(findTextures(key))
    }

    fun findTextures(key: String): Array<TextureRegion>? {
        val node = dobsByName.get(key)
        if (node == null) {
            Logger.log("SpriteTree.buildTexturesForKey(), node not found, key=" + key)
            return null
        }
        val textures = buildTextures(node)
        if (textures == null) return null
        return textures.toTypedArray()
    }

    fun dispose() {
        disposed = true
        dobsByName.clear()
        root = null
        texture.dispose()
    }

    fun findDobByName(name: String): MpFbDisplayObject? {
        return (dobsByName.get(name))
    }

    fun getTexture(): TextureAtlas {
        return texture
    }

    /**
     * The parent must carry a holder, or an IllegalArgumentException is thrown. The child's whole
     * subtree is built and placed at its node position.
     */
    fun addChildByKey(parent: DisplayObjectContainer, key: String): DisplayObject? {
        val data = parent.data
        require(data is MpFbDisplayObjectHolder) { "parent doesn't have fbDob" }
        val fbDob = data.findChild(key) ?: return null
        val displayObject = buildTree(fbDob)
        addChildInOrder(parent, displayObject)
        return displayObject
    }

    /**
     * Places one object without children, and gives it its own holder so its children can be added
     * in turn.
     */
    fun addLoadedChild(parent: DisplayObjectContainer, key: String):DisplayObject? {
        val data = parent.data
        require(data is MpFbDisplayObjectHolder) { "parent doesn't have fbDob" }
        val fbDob = data.findChild(key) ?: return null
        val displayObject = createDisplayObject(fbDob)
        val fbDisplayObject = MpFbDisplayObjectHolder(fbDob)
        displayObject.data = fbDisplayObject
        addChildInOrder(parent, displayObject)
        return displayObject
    }

    fun getRoot(): DisplayObjectContainer? {
        if (root == null) {
            // The root node must build to a container; an image or movieClip root makes this cast
            // throw.
            root = buildTree(dobTree) as DisplayObjectContainer
        }
        return root
    }

    companion object {
        fun addChildInOrder(parent: DisplayObjectContainer, newChild: DisplayObject) {
            val data = parent.data
            require(data is MpFbDisplayObjectHolder) { "parent doesn't have fbDob" }
            val fbDob = data.getDob()
            insertChildInOrder(parent, fbDob, newChild)
        }

        // Walks the parent's children and the node's child list together; the node index is not reset between children
        private fun insertChildInOrder(parent: DisplayObjectContainer, node: MpFbDisplayObject, child: DisplayObject) {
            // Example: node children [a, b, c], parent holds [a, c], inserting b. At a, the node
            // scan stops on a. At c, the scan passes a and stops on b, so b goes in at index 1,
            // giving [a, b, c]. If no position is found, -1 is passed to addChildAt.
            val c = node.childCount()

            var insertIndex = -1
            val n = parent.children.size
            var i = 0
            for (index in 0 until n) {
                // Only the existing child's name is read, so any kind of display object may be here.
                val childParent = parent.getChildAt(index)
                while (i < c) {
                    val md = node.childAt(i)
                    if (md.name() == childParent.name) {
                        break
                    }
                    if (md.name() == child.name) {
                        insertIndex = index
                        break
                    }
                    i++
                }
                if (insertIndex != -1) {
                    break
                }
            }
            parent.addChildAt(child, insertIndex)
        }
    }
}
