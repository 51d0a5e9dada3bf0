/*
 * Draws a full-view cloud cover with OpenGL ES 2 as four stacked horizontal bands, each a quad of
 * four vertices holding a screen position, two texture coordinates and a premultiplied gradient
 * colour. onLayout fills the shared vertex and index arrays and sets ready, and doRender draws
 * nothing until then or while the texture is not ready. Two SheetLayer objects get the texture
 * size, view size, offsets and current time, and their colours go to the shader as uniforms. The
 * foreground and background colours set through setOpacity and setBackgroundChannel reach the
 * shader as uData and uBackground.
 */
package cloud

import android.opengl.GLES20
import app.util.nowMillis
import clock.TimeSettings
import color.Tint
import color.TintUtil
import gl.Batch
import gl.GlContextHolder
import gl.draw
import gl.getShader
import gl.release
import gl.specs
import gradient.GradientSampler
import rs.lib.mp.pixi.Point3
import rs.lib.mp.pixi.TextureAtlas
import kotlin.math.floor

class CloudSheet(
    private val texture: TextureAtlas
) : SpriteSheet() {

    private var ready = false
    private lateinit var vertexBuffer: FloatArray
    private lateinit var indexBuffer: ShortArray
    private var lastFrameTime = 0L
    private var viewWidth = 0
    private var viewHeight = 0
    // 16 vertices of 11 floats: position (3), uv (2), second uv (2), color (4)
    private val vertices = FloatArray(16 * 11)
    /**
     * Six indices per band, two triangles per quad, for four bands.
     */
    private val indices = ShortArray(24)
    private val backgroundColor = floatArrayOf(0.5f, 0.5f, 0.5f, 0f)
    /**
     * With these defaults uData starts as (0.3, 0.3, 0.3, 0), so the foreground adds no alpha
     * until setOpacity and setBackgroundChannel run.
     */
    private val foregroundColor = floatArrayOf(0.8f, 0.8f, 0.8f, 0f)
    private val batch: Batch = Batch()
    /**
     * Scales only the alpha of uData in doRender, not the background.
     */
    private var opacity = 1.0f
    private val tmpColor = Tint()
    private val layers: Array<SheetLayer> = arrayOf(SheetLayer(), SheetLayer())

    companion object {}

    init {
        val gl = GlContextHolder
        // The attribute sizes 3 + 2 + 2 + 4 must add up to the 11-float stride of vertices and
        // follow its order, so any change to the vertex layout needs matching specs here.
        batch.specs.add(Pair(3, gl.vertexType()))
        batch.specs.add(Pair(2, gl.vertexType()))
        batch.specs.add(Pair(2, gl.vertexType()))
        batch.specs.add(Pair(4, gl.vertexType()))
        val width = texture.getWidth()
        val height = texture.getHeight()
        layers[0].setTextureSize(width, height)
        layers[1].setTextureSize(width, height)
        setLayerOffset(0, 7.5f, 0.8870979f)
        setLayerOffset(1, -45f, -1.7741958f)
    }

    /**
     * Rewrites only the colour slots (offset 7 of each vertex), using the same gradient samples as
     * buildGeometry, so positions and texture coordinates stay as they were.
     */
    private fun buildCoverVertices() {
        GradientSampler.sample(colorStops(), 0f, tmpColor)
        var offset = 0

        for (i in 0 until 4) {
            writeColor(tmpColor, vertices, offset + 7)
            offset += 11
            writeColor(tmpColor, vertices, offset + 7)
            offset += 11
            // The band bottoms sample the gradient at 63, 127, 191 and 255, and the next band's
            // top reuses the previous bottom colour held in tmpColor, so the bands join without a
            // colour step.
            val position = floor((i + 1) * 255.0f / 4)
            GradientSampler.sample(colorStops(), position, tmpColor)
            writeColor(tmpColor, vertices, offset + 7)
            offset += 11
            writeColor(tmpColor, vertices, offset + 7)
            offset += 11
        }
    }

    /**
     * A null colour gives opaque black. Otherwise RGB is premultiplied by the Tint's alpha, and
     * the alpha byte inside argb is ignored.
     */
    private fun writeColor(color: Tint?, vertices: FloatArray, offset: Int) {
        if (color == null) {
            vertices[offset + 0] = 0.0f
            vertices[offset + 1] = 0.0f
            vertices[offset + 2] = 0.0f
            vertices[offset + 3] = 1f
            return
        }
        val argb = color.argb
        val alpha = color.alpha
        // For example, a red byte of 255 with alpha 0.5 stores 0.5 here and 0.5 as the alpha.
        vertices[offset + 0] = ((argb shr 16 and 0xff) * alpha) / 255.0f
        vertices[offset + 1] = ((argb shr 8 and 0xff) * alpha) / 255.0f
        vertices[offset + 2] = ((argb and 0xff) * alpha) / 255.0f
        vertices[offset + 3] = alpha
    }

    /**
     * Screen positions always span the whole view width, and y steps down by a quarter of the view
     * height per band at depth 1. The first texture coordinates run across the texture per band,
     * and the second set is the same quads rotated by 180 degrees in reverse band order.
     */
    private fun buildGeometry() {
        val scaleX: Float
        val scaleY: Float
        val width = viewWidth.toFloat()
        val height = viewHeight.toFloat()
        var u0 = 0.0f
        var v0 = 0.0f
        var y = 0.0f
        val segmentHeight = height / 4
        val buffer = vertices
        // In portrait each band takes a quarter-height strip of texture space. For example,
        // 1080x1920 over a 512x512 texture gives scaleX 2.109 and scaleY 0.9375. In landscape the
        // bands step along u instead, so the texture is turned relative to the screen.
        if (width < height) {
            scaleX = width / texture.getWidth()
            scaleY = height / texture.getHeight() / 4
        } else {
            scaleX = height / texture.getWidth() / 4
            scaleY = width / texture.getHeight()
        }
        val topLeft = Point3(0.0f, 0.0f)
        val topRight = Point3(0.0f, 0.0f)
        val bottomRight = Point3(0.0f, 0.0f)
        val bottomLeft = Point3(0.0f, 0.0f)
        var offset = 0

        // Create sky band vertices
        GradientSampler.sample(colorStops(), 0.0f, tmpColor)
        for (band in 0 until 4) {
            if (width < height) {
                topLeft.x = u0
                topLeft.y = v0
                val right = u0 + scaleX
                topRight.x = right
                topRight.y = v0
                v0 += scaleY
                bottomRight.x = right
                bottomRight.y = v0
                bottomLeft.x = u0
                bottomLeft.y = v0
            } else {
                topLeft.x = u0
                topLeft.y = scaleY
                topRight.x = u0
                topRight.y = v0
                u0 += scaleX
                bottomRight.x = u0
                bottomRight.y = v0
                bottomLeft.x = u0
                bottomLeft.y = scaleY
            }
            // The second texture coordinates are written in reverse band order
            var mirrorOffset = (4 - band - 1) * 44
            val top = floor(y)
            buffer[offset + 0] = 0.0f
            buffer[offset + 1] = top
            buffer[offset + 2] = 1f
            buffer[offset + 3] = topLeft.x
            buffer[offset + 4] = topLeft.y
            buffer[mirrorOffset + 5] = bottomRight.x
            buffer[mirrorOffset + 6] = bottomRight.y
            writeColor(tmpColor, buffer, offset + 7)
            offset += 11
            mirrorOffset += 11
            buffer[offset + 0] = width
            buffer[offset + 1] = top
            buffer[offset + 2] = 1f
            buffer[offset + 3] = topRight.x
            buffer[offset + 4] = topRight.y
            buffer[mirrorOffset + 5] = bottomLeft.x
            buffer[mirrorOffset + 6] = bottomLeft.y
            writeColor(tmpColor, buffer, offset + 7)
            offset += 11
            mirrorOffset += 11
            // y is kept unrounded and only floored per vertex, so rounding does not build up
            // across the bands.
            y += segmentHeight
            val colorSampleCoord = floor((band + 1) * 255.0f / 4)
            GradientSampler.sample(colorStops(), colorSampleCoord, tmpColor)
            val bottom = floor(y)
            buffer[offset + 0] = width
            buffer[offset + 1] = bottom
            buffer[offset + 2] = 1f
            buffer[offset + 3] = bottomRight.x
            buffer[offset + 4] = bottomRight.y
            buffer[mirrorOffset + 5] = topLeft.x
            buffer[mirrorOffset + 6] = topLeft.y
            writeColor(tmpColor, buffer, offset + 7)
            offset += 11
            mirrorOffset += 11
            buffer[offset + 0] = 0.0f
            buffer[offset + 1] = bottom
            buffer[offset + 2] = 1f
            buffer[offset + 3] = bottomLeft.x
            buffer[offset + 4] = bottomLeft.y
            buffer[mirrorOffset + 5] = topRight.x
            buffer[mirrorOffset + 6] = topRight.y
            writeColor(tmpColor, buffer, offset + 7)
            offset += 11
        }

        var idx = 0
        val indices = indices

        // Create sky cover indices
        for (layer in 0 until 4) {
            indices[idx + 0] = (layer * 4 + 0).toShort()
            indices[idx + 1] = (layer * 4 + 1).toShort()
            indices[idx + 2] = (layer * 4 + 2).toShort()
            indices[idx + 3] = (layer * 4 + 2).toShort()
            indices[idx + 4] = (layer * 4 + 3).toShort()
            indices[idx + 5] = (layer * 4 + 0).toShort()
            idx += 6
        }
        // These are the same arrays as vertices and indices, so later colour rewrites in
        // buildCoverVertices show in the next draw without rebuilding.
        this.indexBuffer = indices
        this.vertexBuffer = buffer
        ready = true
    }
    override fun doDispose() {
        if (isGlInitialized) {
            batch.release()
        }
        enabled = false
        super.doDispose()
    }

    override fun doInit() {
        val sh = renderer.shaderManager.getShader(
            renderer,
            "shaders/double_bitmap_cloud_sheet.glsl",
            setOf("COVER")
        )
        shader = sh
        invalidate()
    }


    /**
     * Skips the frame entirely until the geometry exists and the atlas has loaded.
     */
    override fun doRender(transform: FloatArray) {
        if (!ready) {
            return
        }
        if(!texture.isReady()) {
            return
        }
        texture.bind(0)

        // While paused the previous time is reused, which freezes layer motion and keeps it from
        // jumping when play resumes.
        var newTime = (nowMillis() / TimeSettings.timeScale).toLong()
        if (!isPlay) {
            newTime = lastFrameTime
        }
        lastFrameTime = newTime

        layers[0].setTime(newTime)
        layers[1].setTime(newTime)

        val sh = checkNotNull(shader)
        sh.use()

        sh.setUniformMatrix("uMVMatrix", transform, 1)
        val layer0 = layers[0].colors()
        sh.setUniform4("uLayer0", floatArrayOf(layer0[0], layer0[1], layer0[2], layer0[3]), 1)
        val layer1 = layers[1].colors()
        sh.setUniform4("uLayer1", floatArrayOf(layer1[0], layer1[1], layer1[2], layer1[3]), 1)

        val fc = foregroundColor
        val bg = backgroundColor
        // uData carries the foreground minus the background. Its alpha is also scaled by opacity,
        // so for a foreground alpha of 1, a background alpha of 0.4 and an opacity of 0.9 it gets
        // 0.54.
        sh.setUniform4("uData", floatArrayOf(fc[0] - bg[0], fc[1] - bg[1], fc[2] - bg[2],
             (fc[3] - bg[3]) * opacity), 1)
        sh.setUniform4("uBackground", backgroundColor, 1)

        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        batch.draw(vertexBuffer, indexBuffer, 4)
    }

    /**
     * Geometry is rebuilt on every layout, and the cover colours only on the first one after
     * isBuilt is cleared.
     */
    override fun onLayout() {
        if (isEnabled && isVisible) {
            buildGeometry()
            if (!isBuilt()) {
                setBuilt(true)
                buildCoverVertices()
            }
        }
    }

    /**
     * The background takes the colour (0xRRGGBB) with the value as its alpha.
     */
    override fun setBackgroundChannel(index: Int, value: Float) {
        // Shifts of 16, 8 and 0 pick red, green and blue, so 0x336699 gives 0.2, 0.4 and 0.6.
        for (i in 0..2) TintUtil.setChannel(backgroundColor, i, (index shr (16 - 8 * i) and 0xff) / 255.0f)
        TintUtil.setChannel(backgroundColor, 3, value)
    }

    /**
     * The foreground takes the colour (0xRRGGBB), opaque, and the value becomes the overall
     * opacity.
     */
    override fun setOpacity(index: Int, value: Float) {
        // The foreground alpha is forced to 1, so only the value passed here, through opacity,
        // scales it in uData.
        for (i in 0..2) TintUtil.setChannel(foregroundColor, i, (index shr (16 - 8 * i) and 0xff) / 255.0f)
        TintUtil.setChannel(foregroundColor, 3, 1.0f)
        opacity = value
    }

    override fun setLayerOffset(index: Int, x: Float, y: Float) {
        layers[index].setOffset(x, y)
    }

    override fun setSize(width: Int, height: Int) {
        // Unchanged sizes are ignored, so repeated calls with the same size trigger no rebuild.
        if (viewWidth != width || viewHeight != height) {
            viewWidth = width
            viewHeight = height
            layers[0].setViewSize(width, height)
            layers[1].setViewSize(width, height)
            invalidate()
        }
    }
}
