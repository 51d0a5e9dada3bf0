/*
 * Builds a plain-text diagnostic report from the current GL strings and limits, and maps a
 * renderer name to a release year, pixel rate and GFLOPS. buildReport and findCurrentGpuSpec both
 * query glGetString inside GlContextHolder.run and pass the renderer string to findGpuSpec.
 * findGpuSpec picks a branch by prefix, reduces the name to a model key and looks it up in that
 * branch's map. findGpuSpec makes no GL calls itself, so it works on any renderer string.
 */
package app.gpu

import android.opengl.GLES20.GL_EXTENSIONS
import android.opengl.GLES20.GL_MAX_TEXTURE_SIZE
import android.opengl.GLES20.GL_RENDERER
import android.opengl.GLES20.GL_SHADING_LANGUAGE_VERSION
import android.opengl.GLES20.GL_VENDOR
import android.opengl.GLES20.GL_VERSION
import android.opengl.GLES20.glGetIntegerv
import android.opengl.GLES20.glGetString
import c8.AppInfo
import time.TimeUtil
import gl.GlContextHolder

object GpuInfo {

    /**
     * Appends sections in a fixed order: app, render info, then the optional GPU info. Each
     * return@run leaves the block early, and the text built so far is still returned. A null
     * version or extension string ends the report after the shading-language line. A null renderer
     * ends it after the max texture size.
     */
    fun buildReport(): String {
        val sb = StringBuilder()
        GlContextHolder.run {
            // Read once and reused for both the GPU line and the spec lookup at the end.
            val renderer = glGetString(GL_RENDERER)
            with(sb) {
                appendLine("============= App =============")
                appendLine("Version: ${AppInfo.AppVersion.versionName()}")
                appendLine("System time: ${TimeUtil.format(TimeUtil.now())}")
                appendLine("========= Render info =========")
                appendLine("GPU: ${glGetString(GL_VENDOR)} $renderer")
                appendLine(glGetString(GL_VERSION))
                appendLine(glGetString(GL_SHADING_LANGUAGE_VERSION))

                // A null version stops the report here, before any extension checks.
                val version = glGetString(GL_VERSION) ?: return@run
                // Only a version string containing "OpenGL ES 3." selects the 3.x checks; any
                // other string is treated as 2. For example, "OpenGL ES 3.2 ..." gives 3.
                val glMajor = if (version.contains("OpenGL ES 3.")) 3 else 2

                // Every check below is a plain substring test on this string, so each one matches
                // any extension name that contains the given text.
                val extensions = glGetString(GL_EXTENSIONS) ?: return@run
                val yn = { ok: Boolean -> if (ok) "yes" else "no" }

                // The 2.x branch reports texture, attribute, instancing and VAO extensions. The
                // 3.x branch lists only the half-float attribute and the float render-target
                // extensions.
                if (glMajor == 2) {
                    // Either spelling in the extension string counts as 3D texture support.
                    val threeD = extensions.contains("texture3D") || extensions.contains("texture_3D")
                    appendLine("3D textures: ${yn(threeD)}")
                    appendLine("F16 attribs: ${yn(extensions.contains("OES_vertex_half_float"))}")
                    appendLine("F16 support: ${yn(extensions.contains("OES_texture_half_float"))}")
                    appendLine("F32 textures: ${yn(extensions.contains("OES_texture_float"))}")
                    appendLine("Instancing: ${yn(extensions.contains("EXT_draw_instanced"))}")

                    val vao = extensions.contains("OES_vertex_array_object")
                    appendLine("VAO: ${yn(vao)}")
                } else {
                    appendLine("F16 attribs: ${yn(extensions.contains("OES_vertex_half_float"))}")
                    appendLine("Render to float: ${yn(extensions.contains("color_buffer_float"))}")
                    appendLine("Render to half float: ${yn(extensions.contains("color_buffer_half_float"))}")
                }

                // glGetIntegerv writes into an array at the given offset, so a one-element array
                // serves as the out-parameter.
                val texSize = intArrayOf(0)
                glGetIntegerv(GL_MAX_TEXTURE_SIZE, texSize, 0)
                appendLine("Max texture size: ${texSize[0]}")

                // A null renderer ends the report here. An unrecognised renderer makes findGpuSpec
                // return null, so the GPU info section is left out.
                findGpuSpec(renderer ?: return@run)?.let { spec ->
                    appendLine("========= GPU info =========")
                    appendLine("Year: ${spec.year}")
                    appendLine("GP/s: ${spec.pixelRate}")
                    appendLine("GFLOPS: ${spec.gflops}")
                }
            }
        }
        return sb.toString()
    }

    /**
     * The return null is a non-local return from findCurrentGpuSpec itself, taken when no renderer
     * string is available.
     */
    fun findCurrentGpuSpec(): GpuSpec? {
        return GlContextHolder.run { findGpuSpec(glGetString(GL_RENDERER) ?: return null) }
    }

    /**
     * Returns null in two cases: no branch's prefix appears in the name, or the reduced model is
     * not an exact key in that branch's map. The when takes the first matching branch, so a name
     * that contains several prefixes uses the earliest one.
     */
    fun findGpuSpec(name: String): GpuSpec? {
        // Tests the full, unmodified name, not the model string being reduced.
        fun isMobile(arch: String) = name.contains(arch)
        // model -> [release year, GP/s, GFLOPS]
        val map: Map<String, List<Any>>?
        var model: String = name
        when {
            isMobile("Mali-") || isMobile("Immortalis-") -> {
                // Drops everything before either prefix and the prefix itself, then cuts text
                // after the first ')' and a trailing " MP". replaceBefore returns the string
                // unchanged when its delimiter is absent, so chaining both prefixes does no harm.
                // Example: leading text plus the prefix plus "T628" reduces to "T628".
                model = model
                    .replaceBefore("Mali-", "").replaceBefore("Immortalis-", "")
                    .removePrefix("Mali-").removePrefix("Immortalis-")
                    .replaceAfter(')', "").removeSuffix(" MP")

                // Keys are reduced model strings. Each value lists year, GP/s and GFLOPS in the
                // order that the final lookup casts by index.
                map = mapOf(
                    "55" to listOf(2005, 0.1f, 5f),

                    "110" to listOf(2005, 0.1f, 5f),
                    "200" to listOf(2007, 0.2f, 5f),
                    "300" to listOf(2010, 0.5f, 5f),
                    "400" to listOf(2008, 0.5f, 5.4f),

                    "450" to listOf(2012, 2.6f, 11.9f),
                    "470" to listOf(2015, 0.65f, 20.8f),

                    "T604" to listOf(2010, 0.533f, 17f),
                    "T658" to listOf(2011, 0.533f, 17f),
                    "T622" to listOf(2013, 0.533f, 8.5f),
                    "T624" to listOf(2012, 0.533f, 19.2f),
                    "T628" to listOf(2012, 0.533f, 23.7f),
                    "T678" to listOf(2012, 0.533f, 23.7f),
                    "T720" to listOf(2013, 5.2f, 11.9f),
                    "T760" to listOf(2013, 10.4f, 26.2f),
                    "T820" to listOf(2015, 2.6f, 10.2f),
                    "T830" to listOf(2015, 2.6f, 32.3f),
                    "T860" to listOf(2015, 10.4f, 23.8f),
                    "T880" to listOf(2016, 13.6f, 34f),

                    "G31" to listOf(2018, 1.3f, 10.4f),
                    "G51" to listOf(2016, 3.9f, 10.4f),
                    "G71" to listOf(2016, 27.2f, 28.9f),
                    "G52" to listOf(2018, 6.8f, 40.8f),
                    "G72" to listOf(2017, 27.2f, 37.72f),
                    "G76" to listOf(2018, 27.2f, 57.6f),
                    "G57" to listOf(2019, 92f, 121.6f),
                    "G77" to listOf(2019, 92f, 108.76f),
                    "G68" to listOf(2020, 92f, 97.15f),
                    "G78" to listOf(2020, 92f, 97.15f),

                    "G310" to listOf(2021, 92f, 97.15f),
                    "G510" to listOf(2021, 92f, 97.15f),
                    "G610" to listOf(2021, 92f, 97.15f),

                    "G710" to listOf(2021, 92f, 164.8f),
                    "G615" to listOf(2022, 92f, 164.8f),
                    "G715" to listOf(2022, 92f, 164.8f),
                )
            }
            isMobile("Adreno ") -> {
                // Strips everything up to and including the prefix with its trailing space.
                model = model.replaceBefore("Adreno ", "").removePrefix("Adreno ")
                // Removes a leading "(TM) " and anything after the first ')'. Example: the prefix
                // followed by "(TM) 640" becomes "640".
                model = model.removePrefix("(TM) ").replaceAfter(')', "")
                // A trailing "L" is dropped, so "640L" looks up "640".
                model = model.removeSuffix("L")

                map = mapOf(
                    "100" to listOf(2006, 0.133f, 1.2f),
                    "110" to listOf(2006, 0.133f, 1.2f),
                    "120" to listOf(2006, 0.133f, 1.2f),
                    "130" to listOf(2006, 0.133f, 1.2f),

                    "200" to listOf(2009, 0.245f, 3.92f),
                    "203" to listOf(2012, 0.294f, 9.4f),
                    "205" to listOf(2011, 0.266f, 8.51f),
                    "220" to listOf(2011, 0.532f, 17f),
                    "225" to listOf(2012, 0.8f, 25.6f),

                    "304" to listOf(2014, 0.8f, 19.2f),
                    "305" to listOf(2012, 0.8f, 21.6f),
                    "306" to listOf(2013, 0.8f, 19.2f),
                    "308" to listOf(2016, 1.0f, 24f),
                    "320" to listOf(2012, 2.7f, 86.4f),
                    "330" to listOf(2013, 4.624f, 147.9f),
                    "405" to listOf(2015, 4.6f, 52.8f),
                    "418" to listOf(2014, 4.6f, 153.6f),
                    "420" to listOf(2013, 4.8f, 153.6f),
                    "430" to listOf(2014, 6.6f, 332.8f),
                    "504" to listOf(2018, 6.7f, 43.2f),
                    "505" to listOf(2015, 6.7f, 43.2f),

                    "506" to listOf(2017, 6.7f, 124.8f),
                    "508" to listOf(2017, 6.7f, 166.4f),
                    "509" to listOf(2017, 6.7f, 184.3f),
                    "510" to listOf(2015, 6.7f, 153.6f),
                    "512" to listOf(2017, 6.7f, 217.6f),

                    "530" to listOf(2016, 8.1f, 334.3f),
                    "540" to listOf(2016, 8.1f, 567.5f),

                    "605" to listOf(2020, 8.1f, 273f),
                    "608" to listOf(2019, 8.1f, 273f),
                    "610" to listOf(2019, 8.1f, 273f),
                    "612" to listOf(2019, 8.1f, 216.3f),
                    "615" to listOf(2019, 8.1f, 358.4f),
                    "616" to listOf(2019, 8.1f, 384f),
                    "618" to listOf(2019, 8.1f, 422.4f),
                    "619" to listOf(2019, 8.1f, 536f),
                    "620" to listOf(2019, 8.1f, 576f),
                    "630" to listOf(2019, 8.1f, 727f),

                    "640" to listOf(2019, 9.4f, 1036.8f),
                    "642" to listOf(2019, 9.4f, 906.6f),
                    "643" to listOf(2019, 9.4f, 906.6f),
                    "650" to listOf(2019, 14f, 1202.1f),
                    "660" to listOf(2019, 14f, 1853.4f),
                    "675" to listOf(2019, 14f, 1585.9f),
                    "680" to listOf(2019, 14f, 1843.2f),
                    "685" to listOf(2019, 14f, 1812.4f),
                    "690" to listOf(2019, 14f, 2088.9f),

                    "702" to listOf(2021, 22f, 2764.8f),
                    "730" to listOf(2022, 22f, 2764.8f),
                )
            }
            isMobile("PowerVR") -> {
                // Starts again from the full name. The prefix is removed only when the name begins
                // with it, and surrounding whitespace is then trimmed. Example: the prefix
                // followed by " GE8320" gives "GE8320".
                model = name.removePrefix("PowerVR").trim().toString()

                map = mapOf(
                    "SGX520" to listOf(2005, 0.1f, 0.8f),
                    "SGX530" to listOf(2005, 0.2f, 1.6f),
                    "SGX531" to listOf(2006, 0.2f, 1.6f),
                    "SGX535" to listOf(2007, 0.4f, 1.6f),
                    "SGX540" to listOf(2007, 0.4f, 3.2f),
                    "SGX545" to listOf(2010, 0.4f, 3.2f),

                    "GE8100" to listOf(2017, 0.65f, 10.4f),
                    "GE8200" to listOf(2016, 1.3f, 10.4f),
                    "GE8300" to listOf(2016, 2.6f, 20.8f),
                    "GE8310" to listOf(2016, 2.6f, 20.8f),
                    "GE8430" to listOf(2017, 5.2f, 83.2f),
                    "GE8320" to listOf(2017, 2.6f, 41.6f),
                    "GE8325" to listOf(2017, 2.6f, 41.6f),
                    "GE8340" to listOf(2017, 2.6f, 83.2f),
                    "GE9000" to listOf(2017, 0.65f, 10.4f),
                    "GE9100" to listOf(2017, 1.3f, 10.4f),
                    "GE9115" to listOf(2018, 1.3f, 20.8f),
                    "GE9210" to listOf(2017, 2.6f, 20.8f),
                    "GE9215" to listOf(2018, 2.6f, 20.8f),
                    "GE9420" to listOf(2017, 2.6f, 20.8f),
                    "GM9220" to listOf(2017, 2.6f, 41.6f),
                    "GM9240" to listOf(2017, 2.6f, 83.2f),
                )
            }
            isMobile("NVIDIA Tegra") -> {
                // Removes everything before the family word and the word itself, leaving a leading
                // space to be trimmed below.
                model = model.replaceBefore("Tegra", "").removePrefix("Tegra")
                // Keeps text up to and including the first '(' and trims it. Example: the family
                // word followed by " X1" with no parenthesis gives "X1".
                model = model.replaceAfter("(", "").trim()

                map = mapOf(
                    "2" to listOf(2010, 1.6f, 4.8f),
                    "3" to listOf(2011, 4.16f, 4.8f),
                    "4" to listOf(2013, 2.688f, 97f),
                    "K1" to listOf(2014, 3.8f, 365f),
                    "X1" to listOf(2015, 16f, 512f),
                    "X2" to listOf(2016, 23.4f, 750f),
                    "Xavier" to listOf(2018, 22f, 845f),
                    "Orin" to listOf(2022, 128f, 5_320f),
                )
            }
            else -> return null
        }
        // Exact-key lookup. The casts rely on each entry holding an Int followed by two Floats,
        // which the literals above satisfy. The spec stores the full renderer string as its name,
        // not the reduced key.
        return map[model]?.let {
            GpuSpec().apply {
                this.name = name
                year = it[0] as Int
                pixelRate = it[1] as Float
                gflops = it[2] as Float
            }
        }
    }

    /**
     * Mutable holder filled field by field in findGpuSpec's apply block. pixelRate is in GP/s, as
     * the report labels it.
     */
    class GpuSpec {
        var name = ""
        var year = 0
        var pixelRate = 0f
        var gflops = 0f
    }
}
