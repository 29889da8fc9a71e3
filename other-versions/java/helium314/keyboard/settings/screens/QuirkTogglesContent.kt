/*
 * Builds the per-app quirk settings as one composable column: twelve switch rows, then a dropdown
 * for autocorrect and one for the enter action. Each value lives in a MutableState passed in by
 * the caller, and each row reads its state's value while composing and gets a change callback
 * built from that same state. A write from any callback therefore recomposes every row that read
 * that state, which is how a change to one toggle of a pair shows up in its partner row. The
 * dropdowns report picks through callbacks built from autocorrectState and enterActionState.
 */
package helium314.keyboard.settings.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.leanbitlab.leantype.R
import helium314.keyboard.settings.DropDownField

// Content of the app quirks settings column: the quirk toggle rows, followed by the
// autocorrect and enter action dropdowns.
// Mutually exclusive quirks (always show / hide suggestion strip, force incognito / force
// non-incognito, force direct commit / allow symbol composing) clear each other when enabled.
class QuirkTogglesContent(
    private val autocorrectOptions: List<ActionOption>,
    private val autocorrectOption: ActionOption,
    private val enterActions: List<ActionOption>,
    private val enterAction: ActionOption,
    private val alwaysShowSuggestions: MutableState<Boolean>,
    private val hideSuggestionStrip: MutableState<Boolean>,
    private val hideToolbar: MutableState<Boolean>,
    private val useSelectionReplacement: MutableState<Boolean>,
    private val forceWebEditor: MutableState<Boolean>,
    private val forceIncognito: MutableState<Boolean>,
    private val forceNonIncognito: MutableState<Boolean>,
    private val stripNoEnter: MutableState<Boolean>,
    private val forceDirectCommit: MutableState<Boolean>,
    private val allowSymbolComposing: MutableState<Boolean>,
    private val disableAutoSpace: MutableState<Boolean>,
    private val allowTypeNull: MutableState<Boolean>,
    private val autocorrectState: MutableState<ActionOption>,
    private val enterActionState: MutableState<ActionOption>,
) : @Composable () -> Unit {

    /**
     * Each remember below has no keys, so every callback is built on first composition and kept
     * afterwards, still holding the MutableState objects it captured then; callers must pass the
     * same state objects on every recomposition.
     */
    @Composable
    override fun invoke() {
        // There is no spacing between rows; the only gaps come from the explicit Spacers.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // This callback gets both suggestion states, unlike the single-state rows, so it can
            // reach the hide-strip row's state as well; reading .value here subscribes the row to
            // later writes.
            QuirkToggleRow(
                title = stringResource(R.string.app_quirks_always_show_suggestions),
                summary = stringResource(R.string.app_quirks_always_show_suggestions_summary),
                checked = alwaysShowSuggestions.value,
                onCheckedChange = remember { AppQuirksLambda13(alwaysShowSuggestions, hideSuggestionStrip) },
            )
            // Mirrors the previous row, with the same two states passed in the opposite order.
            QuirkToggleRow(
                title = stringResource(R.string.app_quirks_hide_suggestion_strip),
                summary = stringResource(R.string.app_quirks_hide_suggestion_strip_summary),
                checked = hideSuggestionStrip.value,
                onCheckedChange = remember { AppQuirksLambda14(hideSuggestionStrip, alwaysShowSuggestions) },
            )
            // Single-state rows like this one hand their callback only their own state.
            QuirkToggleRow(
                title = stringResource(R.string.app_quirks_hide_toolbar),
                summary = stringResource(R.string.app_quirks_hide_toolbar_summary),
                checked = hideToolbar.value,
                onCheckedChange = remember { AppQuirksLambda15(hideToolbar) },
            )
            QuirkToggleRow(
                title = stringResource(R.string.app_quirks_use_selection_replacement),
                summary = stringResource(R.string.app_quirks_use_selection_replacement_summary),
                checked = useSelectionReplacement.value,
                onCheckedChange = remember { AppQuirksLambda16(useSelectionReplacement) },
            )
            QuirkToggleRow(
                title = stringResource(R.string.app_quirks_force_web_editor),
                summary = stringResource(R.string.app_quirks_force_web_editor_summary),
                checked = forceWebEditor.value,
                onCheckedChange = remember { AppQuirksLambda17(forceWebEditor) },
            )
            // In the incognito pair, each row's callback gets its own state first and the partner
            // state second, the same argument order ExclusiveQuirkCheckedChange uses.
            QuirkToggleRow(
                title = stringResource(R.string.app_quirks_force_incognito),
                summary = stringResource(R.string.app_quirks_force_incognito_summary),
                checked = forceIncognito.value,
                onCheckedChange = remember { AppQuirksLambda18(forceIncognito, forceNonIncognito) },
            )
            QuirkToggleRow(
                title = stringResource(R.string.app_quirks_force_non_incognito),
                summary = stringResource(R.string.app_quirks_force_non_incognito_summary),
                checked = forceNonIncognito.value,
                onCheckedChange = remember { AppQuirksLambda19(forceNonIncognito, forceIncognito) },
            )
            // This is a plain write through QuirkCheckedChange; the switch shows the new value on
            // the recomposition that follows the write to stripNoEnter.
            QuirkToggleRow(
                title = stringResource(R.string.app_quirks_strip_no_enter),
                summary = stringResource(R.string.app_quirks_strip_no_enter_summary),
                checked = stripNoEnter.value,
                onCheckedChange = remember { QuirkCheckedChange(stripNoEnter) },
            )
            // ExclusiveQuirkCheckedChange sets forceDirectCommit, then clears allowSymbolComposing
            // only when the new value is true.
            QuirkToggleRow(
                title = stringResource(R.string.app_quirks_force_direct_commit),
                summary = stringResource(R.string.app_quirks_force_direct_commit_summary),
                checked = forceDirectCommit.value,
                onCheckedChange = remember { ExclusiveQuirkCheckedChange(forceDirectCommit, allowSymbolComposing) },
            )
            // This row's switch turns off when the force direct commit row above is switched on.
            // With both true, that tap calls ExclusiveQuirkCheckedChange with true, which writes
            // forceDirectCommit true and then allowSymbolComposing false, so this row recomposes
            // unchecked. Switching that row off leaves this one as it was.
            QuirkToggleRow(
                title = stringResource(R.string.app_quirks_allow_symbol_composing),
                summary = stringResource(R.string.app_quirks_allow_symbol_composing_summary),
                checked = allowSymbolComposing.value,
                onCheckedChange = remember { AppQuirksLambda8(allowSymbolComposing, forceDirectCommit) },
            )
            QuirkToggleRow(
                title = stringResource(R.string.app_quirks_disable_auto_space),
                summary = stringResource(R.string.app_quirks_disable_auto_space_summary),
                checked = disableAutoSpace.value,
                onCheckedChange = remember { AppQuirksLambda9(disableAutoSpace) },
            )
            // This is the last switch row; the 12dp spacer after it separates the switches from
            // the dropdown groups.
            QuirkToggleRow(
                title = stringResource(R.string.app_quirks_allow_type_null),
                summary = stringResource(R.string.app_quirks_allow_type_null_summary),
                checked = allowTypeNull.value,
                onCheckedChange = remember { AppQuirksLambda10(allowTypeNull) },
            )
            Spacer(modifier = Modifier.height(12.dp))
            // Autocorrect header.
            Text(
                text = stringResource(R.string.app_quirks_autocorrect_title),
                style = MaterialTheme.typography.titleMedium,
            )
            // The gap between a header and its dropdown is 4dp, a third of the 12dp gap between
            // groups.
            Spacer(modifier = Modifier.height(4.dp))
            // Because it is remembered, DropDownField receives the same callback instance on each
            // recomposition.
            val onAutocorrectChanged = remember {
                AppQuirksLambda11(autocorrectState)
            }
            // The selected item shown is autocorrectOption as passed to the constructor, not a
            // read of autocorrectState.
            DropDownField<ActionOption>(
                items = autocorrectOptions,
                selectedItem = autocorrectOption,
                onSelected = onAutocorrectChanged,
                trailingContent = autocorrectItemContent,
            )
            // The enter action group repeats the autocorrect layout: spacer, header, small spacer,
            // dropdown.
            Spacer(modifier = Modifier.height(12.dp))
            // Enter action header.
            Text(
                text = stringResource(R.string.app_quirks_enter_action),
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(modifier = Modifier.height(4.dp))
            // It is cached the same way as onAutocorrectChanged, but built from enterActionState.
            val onEnterActionChanged = remember {
                AppQuirksLambda12(enterActionState)
            }
            // The selected item comes from the constructor's enterAction rather than from
            // enterActionState.
            DropDownField<ActionOption>(
                items = enterActions,
                selectedItem = enterAction,
                onSelected = onEnterActionChanged,
                trailingContent = enterActionItemContent,
            )
        }
    }
}
