/*
 * Composable function object that draws one StorageMetric and passes the highlight flag only when
 * defaultFlags does not mark it as left at its default.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.Composable

private class StorageMetricUpdate(
    private val label: String,
    private val value: String,
    private val highlighted: Boolean,
    private val changed: Int,
    private val defaultFlags: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // bit 4 marks the highlight argument as left at its default
        if ((defaultFlags and 4) != 0) {
            // With defaultFlags 4 or 5, this branch runs and StorageMetric falls back to its own
            // highlight default.
            StorageMetric(label, value)
        } else {
            StorageMetric(label, value, highlighted)
        }
    }
}
