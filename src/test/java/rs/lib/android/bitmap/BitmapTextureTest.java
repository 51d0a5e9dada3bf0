/*
 * Checks how bitmaps are converted to raw RGBA bytes and how the texture classes detect and load
 * HEIF data. The HEIF inputs are hand-built headers holding only a first box, so they are detected
 * as HEIF yet cannot decode.
 */
package rs.lib.android.bitmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import texture.Texture;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapTextureTest {

    /**
     * Builds a 32-byte buffer that starts with an ftyp box header followed by the four-letter
     * brand; the rest stays zero.
     */
    private static byte[] heifHeader(String brand) {
        byte[] bytes = new byte[32];
        byte[] box = ("\0\0\0\u0018ftyp" + brand).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(box, 0, bytes, 0, box.length);
        return bytes;
    }

    @Test
    public void bitmapBytesAreRgbaInRowOrder() {
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, 0xFF112233);
        bitmap.setPixel(1, 0, 0x80000000);
        byte[] bytes = TextureUtil.INSTANCE.bitmapToBytes(bitmap);
        // Each ARGB int becomes four bytes in the order red, green, blue, alpha: 0xFF112233 gives
        // 0x11, 0x22, 0x33, 0xFF. Pixel (1, 0) follows pixel (0, 0).
        assertArrayEquals(new byte[] {0x11, 0x22, 0x33, (byte) 0xFF, 0, 0, 0, (byte) 0x80}, bytes);
    }

    @Test
    public void onlyHeifBrandsCountAsHeif() {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // A PNG does not start with the ftyp box, so it is not HEIF. Among ftyp brands, heic and
        // mif1 count as HEIF but isom does not.
        assertFalse(Texture.Companion.isHief(png.toByteArray()));
        assertTrue(Texture.Companion.isHief(heifHeader("heic")));
        assertTrue(Texture.Companion.isHief(heifHeader("mif1")));
        assertFalse(Texture.Companion.isHief(heifHeader("isom")));
        // Four bytes are too short to hold a brand, and they give false rather than an error.
        assertFalse(Texture.Companion.isHief(new byte[] {0, 0, 0, 8}));
    }

    @Test
    public void heifDataThatDoesNotDecodeLeavesTheTextureUnchanged() {
        byte[] pixels = new byte[] {1, 2, 3, 4};
        BitmapTexture texture = new BitmapTexture(pixels, 1, 1, BitmapTexture.PixelFormat.RGBA);
        byte[] broken = heifHeader("heic");
        texture.loadFileData(broken, broken.length);
        // The same array instance stays in place, showing that a failed decode leaves the earlier
        // pixels untouched.
        assertSame(pixels, texture.getData());
    }
}
