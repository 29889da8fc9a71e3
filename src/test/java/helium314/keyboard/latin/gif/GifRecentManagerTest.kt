/*
 * Robolectric test of the recent-GIF list. Thirty-two distinct items and one repeat go in, and the
 * list keeps thirty, newest first, with the repeated item moved to the front.
 */
package helium314.keyboard.latin.gif

import androidx.test.core.app.ApplicationProvider
import com.leanbitlab.leantype.gif.GifItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GifRecentManagerTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    private fun item(id: String, attribution: String? = null) = GifItem(id, "p1", 0, "content://gif/$id", 120, 80, false, attribution, null)

    @Test
    fun keepsTheLastThirtyNewestFirstWithoutDuplicates() {
        // g1 and g2 are the oldest and fall off; only g32 carries an attribution.
        for (i in 1..32) GifRecentManager.addRecent(context, item("g$i", attribution = if (i == 32) "by someone" else null))
        // Re-adding g20 moves it to the front instead of storing a second entry.
        GifRecentManager.addRecent(context, item("g20"))
        val recents = GifRecentManager.getRecents(context)
        assertEquals(30, recents.size)
        assertEquals(listOf("g20", "g32", "g31"), recents.take(3).map { it.id })
        assertEquals("g3", recents.last().id)
        assertEquals("by someone", recents[1].attribution)
        // The front entry holds the re-added item's null attribution, not the old one.
        assertNull(recents[0].attribution)
        assertEquals(120, recents[0].width)
    }
}
