package p7

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.DisplayObjectContainer
import textfield.TextField
import yo.host.StageTestSupport

/**
 * A skin with a fixed colour shows the theme's highlight colour while highlighted and its own
 * colour again once the highlight is hidden.
 */
@RunWith(RobolectricTestRunner::class)
class SkinTest {
    @After
    fun tearDown() {
        TextField.defaultFontManager = null
    }

    @Test
    fun hidingTheHighlightBringsBackTheFixedColour() {
        val stage = StageTestSupport.stage("arrow1")
        val skin = Skin(DisplayObjectContainer())
        skin.color = 0x336699
        stage.addChild(skin)
        skin.showHighlight()
        assertEquals(stage.getUiManager().getColor("highlightColor"), skin.color)
        skin.hideHighlight()
        assertEquals(0x336699, skin.color)
    }
}
