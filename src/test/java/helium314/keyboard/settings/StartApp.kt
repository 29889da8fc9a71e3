package helium314.keyboard.settings

import android.graphics.Bitmap
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import helium314.keyboard.latin.LatinIME
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command, not a test of the suite: it launches SettingsActivity, prints the
 * screen it shows, saves a picture of it under target/ and creates the keyboard service.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createAndroidComposeRule<SettingsActivity>()

    @Test
    fun start() {
        compose.waitForIdle()
        println(compose.onRoot(useUnmergedTree = true).printToString(Int.MAX_VALUE))
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(android.graphics.Canvas(bitmap))
        File("target/settings.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved target/settings.png")
        val ime = Robolectric.buildService(LatinIME::class.java).create().get()
        println("LatinIME created: ${LatinIME.sInstance === ime}")
    }
}
