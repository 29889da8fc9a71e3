/*
 * Checks the text expander's image helpers against real files written into their images directory:
 * resolving stored references, building thumbnails, deleting unreferenced images and converting an
 * image to a type an editor accepts. Test images are red bitmaps, and native graphics mode makes
 * the pixels real, so sizes, transparency and colours can be read back. The thumbnail test waits
 * first for the background executor and then for the main looper, since the result arrives through
 * a callback.
 */
package helium314.keyboard.latin.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.core.content.edit
import androidx.test.core.app.ApplicationProvider
import helium314.keyboard.latin.LatinIME
import helium314.keyboard.latin.utils.TextExpanderUtils.ShortcutEntry
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextExpanderImageUtilsTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    /**
     * Writes a solid red bitmap of the given size into the images directory, compressed at quality
     * 90 in the given format, and returns the file.
     */
    private fun image(name: String, width: Int = 40, height: Int = 20, format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        return File(TextExpanderImageUtils.getImagesDir(context), name).apply { outputStream().use { bitmap.compress(format, 90, it) } }
    }

    @Test
    fun resolvesPathsFileUrisBareNamesAndContentUris() {
        val file = image("a.png")
        assertEquals(file, TextExpanderImageUtils.resolveImageFile(context, file.absolutePath))
        assertEquals(file, TextExpanderImageUtils.resolveImageFile(context, Uri.fromFile(file).toString()))
        // A bare name is looked up in the images directory.
        assertEquals(file.canonicalFile, TextExpanderImageUtils.resolveImageFile(context, "a.png")?.canonicalFile)
        // An absolute path from elsewhere whose parent folder is text_expander_images is resolved
        // by its name into the local images directory; any other folder gives null.
        assertEquals(file.canonicalFile, TextExpanderImageUtils.resolveImageFile(context, "/old/device/text_expander_images/a.png")?.canonicalFile)
        assertNull(TextExpanderImageUtils.resolveImageFile(context, "/elsewhere/a.png"))
        val contentUri = FileProvider.getUriForFile(context, "com.leanbitlab.leantype.provider", file).toString()
        // A content URI is not turned into a file, yet imageExists asks the resolver and so finds
        // it. A content URI that names no file gives false.
        assertNull(TextExpanderImageUtils.resolveImageFile(context, contentUri))
        assertTrue(TextExpanderImageUtils.imageExists(context, contentUri))
        assertFalse(TextExpanderImageUtils.imageExists(context, "content://com.leanbitlab.leantype.provider/files/none.png"))
    }

    @Test
    fun makesARoundedThumbnailOfTheRequestedSize() {
        val file = image("wide.png", 80, 40)
        var thumbnail: Drawable? = null
        TextExpanderImageUtils.preloadThumbnailAsync(context, file.absolutePath, 16, 16) { thumbnail = it }
        // Submitting an empty task and waiting on it, then idling the main looper, lets the
        // preload and its callback finish before the checks.
        ExecutorUtils.getBackgroundExecutor().submit {}.get()
        shadowOf(Looper.getMainLooper()).idle()
        val bitmap = (thumbnail as BitmapDrawable).bitmap
        // The 80 × 40 source comes out at exactly the requested 16 × 16.
        assertEquals(16, bitmap.width)
        assertEquals(16, bitmap.height)
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0))) // corner rounded away
        assertEquals(Color.RED, bitmap.getPixel(8, 8))
        // After the preload, the same path and size are served from the cache.
        assertNotNull(TextExpanderImageUtils.getCachedThumbnailDrawable(context, file.absolutePath, 16, 16))
    }

    @Test
    fun deletesAnImageOnlyWhenNoCurrentOrPreviousShortcutRefersToIt() {
        val current = image("current.png")
        val previous = image("previous.png")
        val unused = image("unused.png")
        context.prefs().edit {
            // The previous shortcut data is stored as JSON under its preference key and names its
            // image by bare file name, while the active map below uses a file URI. Both forms must
            // count as references.
            putString("pref_text_expander_data_previous", JSONObject(mapOf("shortcuts" to mapOf("p" to ShortcutEntry("p", "previous.png")))).toString())
        }
        val active = mapOf("c" to ShortcutEntry("c", Uri.fromFile(current).toString()))
        for (file in listOf(current, previous, unused))
            TextExpanderImageUtils.deleteImageIfUnreferenced(context, file.absolutePath, active)
        assertTrue(current.exists())
        assertTrue(previous.exists())
        // Only unused.png, named by neither map, is deleted.
        assertFalse(unused.exists())
    }

    @Test
    fun convertsToATypeTheEditorAccepts() {
        val ime = Robolectric.buildService(LatinIME::class.java).create().get()
        val jpeg = image("photo.jpg", format = Bitmap.CompressFormat.JPEG)
        assertNull(TextExpanderImageUtils.transcodeForEditorCompat(ime, jpeg, "image/jpeg", arrayOf("image/*")))
        val (png, mime) = TextExpanderImageUtils.transcodeForEditorCompat(ime, jpeg, "image/jpeg", arrayOf("image/png"))!!
        assertEquals("image/png", mime)
        // The first 12 bytes of the converted file are enough for sniffExtension to recognise PNG.
        assertEquals(".png", TextExpanderImageUtils.sniffExtension(null, png.readBytes().copyOf(12)))
        // No conversion is offered when the only accepted type is GIF.
        assertNull(TextExpanderImageUtils.transcodeForEditorCompat(ime, jpeg, "image/jpeg", arrayOf("image/gif")))
        // a stored BMP (1x1, 24 bit) is typed as one, so an editor that takes JPEG gets a JPEG
        val bmp = File(TextExpanderImageUtils.getImagesDir(context), "old.bmp").apply {
            writeBytes(ByteBuffer.allocate(58).order(ByteOrder.LITTLE_ENDIAN).put("BM".toByteArray()).putInt(58).putInt(0).putInt(54)
                .putInt(40).putInt(1).putInt(1).putShort(1).putShort(24).putInt(0).putInt(4).putInt(0).putInt(0).putInt(0).putInt(0)
                .put(byteArrayOf(0, 0, -1, 0)).array())
        }
        // The source type comes from getMimeType on the .bmp path. The JPEG-only editor receives a
        // converted copy whose bytes sniff as .jpg.
        val (jpegCopy, jpegMime) = TextExpanderImageUtils.transcodeForEditorCompat(ime, bmp, TextExpanderImageUtils.getMimeType(bmp.path), arrayOf("image/jpeg"))!!
        assertEquals("image/jpeg", jpegMime)
        assertEquals(".jpg", TextExpanderImageUtils.sniffExtension(null, jpegCopy.readBytes().copyOf(12)))
    }
}
