/*
 * Renders a column of lines spaced 8dp apart that summarises a TextExpanderText.Diff. The first
 * line gives the counts of added, changed and removed entries. A second, smaller line in the
 * theme's error colour names the removed entries, and it appears only when something was removed.
 * The class is itself the composable body: it builds the layout node by hand, sets its measure
 * policy, locals, key hash and modifier, then emits the Text children and closes the node.
 */
package helium314.keyboard.settings.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.material3.LocalColorScheme
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.leanbitlab.leantype.R
import helium314.keyboard.latin.utils.TextExpanderText

class TextExpanderChangeSummary(
    private val diff: TextExpanderText.Diff,
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {
        // When the low two bits of changed equal 2 and the composer permits skipping,
        // skipToGroupEnd keeps the previous output; otherwise the whole column is rebuilt.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            // column node with 8dp spacing, holding the change summary lines
            val measurePolicy = columnMeasurePolicy(Arrangement.spacedBy(8.dp), Alignment.Companion.Start)
            val compositeKeyHashCode = composer.compositeKeyHashCode
            // Folds the 64-bit hash into an Int by xoring the high half into the low half, so
            // 0x0000000100000002 becomes 3.
            val keyHash = (compositeKeyHashCode xor (compositeKeyHashCode ushr 32)).toInt()
            val localMap = composer.currentCompositionLocalMap
            val modifier = composer.materializeModifier(Modifier)
            val constructor = ComposeUiNode.Constructor
            if (composer.applier == null) {
                invalidApplier()
            }
            composer.startReusableNode()
            // A node is created only on first insertion; later passes reuse it, so the setters
            // below update it in place.
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            // The hash is stored and pushed to the node only on insertion or when it differs from
            // the remembered one.
            if (composer.inserting || composer.rememberedValue() != keyHash) {
                composer.updateRememberedValue(keyHash)
                composer.apply(keyHash, ComposeUiNode.SetCompositeKeyHash)
            }
            Updater<ComposeUiNode>(composer).set(modifier, ComposeUiNode.SetModifier)
            val added = diff.added
            val removed = diff.removed
            // Counts fill the string in added, changed, removed order, so 2 added, 1 changed and 0
            // removed gives 2, 1, 0 and skips the removed line.
            val text = stringResource(
                R.string.text_expander_changes,
                added.size,
                diff.changed.size,
                removed.size,
            )
            val typographyLocal = LocalTypography
            Text(
                text,
                style = composer.consume(typographyLocal).bodyMedium,
            )
            if (removed.isNotEmpty()) {
                // Each branch opens its own replace group so the composer can tell the two shapes
                // apart between passes; removed names a and b read "a, b".
                composer.startReplaceGroup(-92638397)
                val deletedMessage = stringResource(
                    R.string.text_expander_changes_deleted,
                    removed.joinToString(", "),
                )
                val bodySmall = composer.consume(typographyLocal).bodySmall
                Text(
                    deletedMessage,
                    color = composer.consume(LocalColorScheme).error,
                    style = bodySmall,
                )
            } else {
                composer.startReplaceGroup(-110959862)
            }
            composer.endReplaceGroup()
            composer.endNode()
        } else {
            composer.skipToGroupEnd()
        }
    }
}
