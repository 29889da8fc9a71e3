package helium314.keyboard.settings.screens

/**
 * Result of an import operation.
 */
data class ImportResult(
    val addedCount: Int,
    val skippedCount: Int,
)
