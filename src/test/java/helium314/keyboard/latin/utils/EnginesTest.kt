/*
 * Exercises several small utilities through the calls the keyboard and settings make: the
 * reverted-correction cache, the personal dictionary text import and export with its writes into
 * the user dictionary provider, the Colemak remap for physical keys, the network check and the
 * app's FileProvider. Each test builds its own input and uses the Robolectric application context.
 * The user dictionary test registers a stub provider, and the reverted-correction test writes into
 * a shared cache.
 */
package helium314.keyboard.latin.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.UserDictionary
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import helium314.keyboard.event.PhysicalKeyboardLayouts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import android.view.KeyEvent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.UserDictionaryProvider
import java.io.File
import java.io.StringWriter

/** The small engines: each job as the keyboard or the settings would call it. */
@RunWith(RobolectricTestRunner::class)
class EnginesTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun revertedCorrectionsAnswerFromTheCacheNormalised() {
        RevertedCorrectionHistory.cache.put("teh", mutableSetOf("the"))
        // Both words are trimmed and lowercased before the lookup, so " Teh " with "THE " hits the
        // cached pair teh to the, while a different correction for the same typo misses.
        assertTrue(RevertedCorrectionHistory.isRecentlyReverted(" Teh ", "THE "))
        assertFalse(RevertedCorrectionHistory.isRecentlyReverted("teh", "ten"))
        // A blank typed word is answered false rather than looked up.
        assertFalse(RevertedCorrectionHistory.isRecentlyReverted("  ", "the"))
    }

    @Test
    fun personalDictionaryTsvParsesWritesAndRoundTripsThroughTheUserDictionary() {
        // The header gives the column order shortcut, word, language tag, part of speech. The
        // blank line is skipped, and the row whose word is only a space is dropped.
        val tsv = "# Gboard Dictionary format:\tshortcut\tword\tlanguage_tag\tpos\nbrb\tbe right back\ten-US\tNoun\n\tLeanType\tall\n\nx\t \n"
        val entries = PersonalDictionaryTransfer.parse(tsv.reader().buffered())
        // en-US comes back as en_US, an empty shortcut becomes null and the tag "all" gives no
        // locale, so two entries remain.
        assertEquals(listOf(PersonalDictionaryTransfer.Entry("be right back", "brb", "en_US"), PersonalDictionaryTransfer.Entry("LeanType", null, null)), entries)
        // A header listing "locale word" switches the columns, so fr is read as the locale and mot
        // as the word.
        val spaced = PersonalDictionaryTransfer.parse("# Gboard Dictionary format: locale word\nfr\tmot\n".reader().buffered())
        assertEquals(PersonalDictionaryTransfer.Entry("mot", null, "fr"), spaced.single())
        // Without a header the row is read as word, shortcut, locale.
        val plain = PersonalDictionaryTransfer.parse("wort\t\tde_AT\n".reader().buffered())
        assertEquals(PersonalDictionaryTransfer.Entry("wort", null, "de_AT"), plain.single())
        val out = StringWriter()
        // write returns the number of entries written, and its output parses back to the same
        // list.
        assertEquals(2, PersonalDictionaryTransfer.write(entries.asSequence(), out))
        assertEquals(entries, PersonalDictionaryTransfer.parse(out.toString().reader().buffered()))

        // The inserts below go to the stub provider registered under the user dictionary
        // authority.
        Robolectric.setupContentProvider(UserDictionaryProvider::class.java, UserDictionary.AUTHORITY)
        assertEquals(2, PersonalDictionaryTransfer.insert(context, entries, skipExisting = true))
        // entries[0] is already stored and plain[0] appears twice, so with skipExisting only one
        // row is added: duplicates within the batch are skipped as well.
        assertEquals(1, PersonalDictionaryTransfer.insert(context, arrayListOf(entries[0], plain[0], plain[0]), skipExisting = true))
        // With bulk inserts failing and no skipping, both copies of plain[0] are still stored and
        // counted, so the insert does not depend on the bulk path succeeding.
        UserDictionaryProvider.failBulkInserts = true
        try {
            assertEquals(2, PersonalDictionaryTransfer.insert(context, arrayListOf(plain[0], plain[0]), skipExisting = false))
        } finally {
            UserDictionaryProvider.failBulkInserts = false
        }
        // There are 2 + 1 + 2 rows. readAll returns the duplicate rows separately, and they
        // collapse to three distinct entries.
        assertEquals(5, PersonalDictionaryTransfer.readAll(context).size)
        assertEquals(setOf(entries[0], entries[1], plain[0]), PersonalDictionaryTransfer.readAll(context).toSet())
    }

    @Test
    fun colemakRemapsQwertyKeys() {
        // Null means the key has no Colemak mapping; otherwise the result is a character code.
        val map = { key: Int, shift: Boolean, caps: Boolean -> PhysicalKeyboardLayouts.mapColemak(key, shift, caps)?.toChar() }
        assertEquals('f', map(KeyEvent.KEYCODE_E, false, false))
        assertEquals('F', map(KeyEvent.KEYCODE_E, true, false))
        // For letters, shift and caps lock cancel each other, so either one alone gives uppercase
        // and both together give lowercase.
        assertEquals('f', map(KeyEvent.KEYCODE_E, true, true))
        assertEquals('F', map(KeyEvent.KEYCODE_E, false, true))
        // Caps lock does not shift punctuation; only shift turns ; into :.
        assertEquals(';', map(KeyEvent.KEYCODE_P, false, true))
        assertEquals(':', map(KeyEvent.KEYCODE_P, true, false))
        // A sits in the same place on both layouts, so nothing is remapped.
        assertNull(map(KeyEvent.KEYCODE_A, false, false))
    }

    @Test
    fun networkIsAvailableThroughTheInternetCapability() {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The active network first has capabilities without NET_CAPABILITY_INTERNET, which counts
        // as unavailable. The same object is then given the capability, and the next call sees it.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        assertFalse(NetworkUtils.isNetworkAvailable(context))
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        assertTrue(NetworkUtils.isNetworkAvailable(context))
    }

    @Test
    fun fileProviderHandsOutUrisForItsPathsWithItsTypes() {
        val sticker = File(context.cacheDir, "a.wasticker").apply { writeText("x") }
        val uri = FileProvider.getUriForFile(context, "com.leanbitlab.leantype.provider", sticker)
        // Files under the cache directory are mapped to the path segment "cache".
        assertEquals("content://com.leanbitlab.leantype.provider/cache/a.wasticker", uri.toString())
        // The .wasticker extension gets the type image/webp.wasticker, while a .png under the
        // files directory gets plain image/png.
        assertEquals("image/webp.wasticker", context.contentResolver.getType(uri))
        val png = FileProvider.getUriForFile(context, "com.leanbitlab.leantype.provider", File(context.filesDir, "b.png").apply { writeText("x") })
        assertEquals("image/png", context.contentResolver.getType(png))
        // The resolver opens the file behind the URI and returns the one character written.
        assertEquals("x", context.contentResolver.openInputStream(png)!!.use { it.readBytes().decodeToString() })
    }
}
