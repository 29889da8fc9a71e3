/*
 * Robolectric test of the gesture word bias store. It seeds the data file with a stale line, a
 * fresh line and a malformed line, then records picks and a choice and flushes. It checks the
 * tab-separated lines written back, that no temporary file is left, that a new instance reads the
 * saved counts, and that the file is capped at 500 lines.
 */
package helium314.keyboard.latin.personalization

import helium314.keyboard.latin.LatinIME
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GestureWordBiasTest {
    @Test
    fun keepsPicksAndRejectsPerNormalisedWordAndReadsThemBack() {
        val ime = Robolectric.buildService(LatinIME::class.java).create().get()
        val file = File(ime.filesDir, "gesture_word_bias.dat")
        // This timestamp is 61 days before now; after loading, the stale line is gone while the
        // fresh one stays.
        val old = System.currentTimeMillis() - 61L * 24 * 60 * 60 * 1000
        file.writeText("stale\t3\t0\t$old\nfresh\t1\t2\t${System.currentTimeMillis()}\nbroken line\n")
        // Resetting the singleton makes getInstance read the seeded file.
        GestureWordBias::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val bias = GestureWordBias.getInstance(ime)
        // "  Hello! ", "hello" and the quoted Hello all fold to "hello", which ends as 2 in the
        // first count and 1 in the second. "help" gets no line.
        bias.recordPick("  Hello! ")
        bias.recordPick("hello")
        bias.recordChoice("“Hello”", "help")
        bias.recordPick("a") // too short
        // A word that contains a tab is not stored either.
        bias.recordPick("tab\tword")
        bias.flushIfDirty()
        val lines = file.readLines().associate { it.split('\t').let { p -> p[0] to "${p[1]}/${p[2]}" } }
        assertEquals(mapOf("hello" to "2/1", "fresh" to "1/2"), lines)
        assertFalse(File(ime.filesDir, "gesture_word_bias.dat.tmp").exists())

        // A new instance on the same file reads the counts back, so fresh goes from 1 to 2 in its
        // first count.
        val reread = GestureWordBias(file)
        reread.recordPick("fresh")
        reread.flushIfDirty()
        assertTrue(file.readLines().any { it.startsWith("fresh\t2\t2\t") })
        for (i in 0 until 520) reread.recordPick("word$i")
        reread.flushIfDirty()
        // After 520 new words, the file keeps only 500 lines.
        assertEquals(500, file.readLines().size)
    }
}
