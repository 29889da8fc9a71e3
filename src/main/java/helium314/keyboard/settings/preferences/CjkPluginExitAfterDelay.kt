/*
 * Waits two seconds, then ends the whole process with status 0.
 */
package helium314.keyboard.settings.preferences

import kotlinx.coroutines.delay

internal suspend fun exitAfterDelay() {
    delay(2000)
    Runtime.getRuntime().exit(0)
}
