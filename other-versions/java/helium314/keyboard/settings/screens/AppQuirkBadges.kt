/*
 * Builds, for one app entry, a list of colored, labeled badges from the app's effective quirk and
 * from browser detection, then draws that list in a full-width card through AppQuirkContent
 * together with the shared selected-app state. Nothing is drawn while the selected index is
 * negative. Badges appear in the order they are added, section by section: input mode, input
 * behavior, text behavior, autocorrection, enter key and suggestions, UI suppression, selection,
 * and last either the forced enter action or where the settings came from. The list is rebuilt on
 * every composition and is not kept between calls.
 */
package helium314.keyboard.settings.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import helium314.keyboard.compat.AppQuirksManager
import helium314.keyboard.compat.BrowserDetector
import com.leanbitlab.leantype.R

/**
 * Renders an app's card together with its quirk badges.
 * Only draws when [selectedIndex] >= 0.
 */
internal class AppQuirkBadges(
    private val selectedIndex: MutableIntState,
    private val selectedApp: MutableState<AppEntry?>,
) : @Composable() (helium314.keyboard.settings.screens.AppEntry) -> Unit {

    /**
     * Reading selectedIndex.intValue inside this composable subscribes it to that state, so moving
     * the index to or from a negative value redraws or hides the card.
     */
    @Composable
    override fun invoke(entry: AppEntry) {
        // A negative index returns before any quirk lookup, so no card and no empty Card shell is
        // emitted.
        if (selectedIndex.intValue < 0) return

        val pkg = entry.packageName
        // The quirk may be null. Every flag test below uses ?. with == true, so a null quirk adds
        // none of the flag badges.
        val quirk = AppQuirksManager.getEffectiveQuirk(pkg)
        // The user definition is consulted only in the null enter-action branch, to choose between
        // the custom and default origin badges.
        val userDef = AppQuirksManager.userQuirks[pkg]
        // Browser detection is independent of the quirk, so a detected browser with no quirk still
        // gets the web badge.
        val isBrowser = BrowserDetector.isWebBrowser(pkg)

        val colors = MaterialTheme.colorScheme
        // The order of the += calls is the order the badges are handed to AppQuirkContent.
        val badges = mutableListOf<BadgeInfo>()

        // ── Input mode ────────────────────────────────────────────
        if (quirk?.forceWebEditor == true || isBrowser) {
            // Added when the web editor is forced or the app is a detected browser, but only once
            // if both hold.
            badges += BadgeInfo(
                containerColor = colors.tertiaryContainer,
                label = stringResource(R.string.app_quirks_badge_web),
                labelColor = colors.onTertiaryContainer,
            )
        }
        // Incognito and non-incognito are tested separately, so a quirk with both flags set shows
        // both badges.
        if (quirk?.forceIncognito == true) {
            badges += BadgeInfo(
                containerColor = colors.errorContainer,
                label = stringResource(R.string.app_quirks_badge_incognito),
                labelColor = colors.onErrorContainer,
            )
        }
        // Uses the primary palette, unlike the error palette of the incognito badge.
        if (quirk?.forceNonIncognito == true) {
            badges += BadgeInfo(
                containerColor = colors.primaryContainer,
                label = stringResource(R.string.app_quirks_badge_non_incognito),
                labelColor = colors.onPrimaryContainer,
            )
        }

        // ── Input behavior ────────────────────────────────────────
        if (quirk?.forceDirectCommit == true) {
            // A single badge is added if the quirk forces direct commit.
            badges += BadgeInfo(
                containerColor = colors.secondaryContainer,
                label = stringResource(R.string.app_quirks_badge_direct_commit),
                labelColor = colors.onSecondaryContainer,
            )
        }
        // Shares the tertiary palette with the web, allow-type-null and hidden-suggestion badges.
        if (quirk?.allowSymbolComposing == true) {
            badges += BadgeInfo(
                containerColor = colors.tertiaryContainer,
                label = stringResource(R.string.app_quirks_badge_symbol_composing),
                labelColor = colors.onTertiaryContainer,
            )
        }

        // ── Text behavior ─────────────────────────────────────────
        if (quirk?.disableAutoSpace == true) {
            // The surface-variant palette is also used by the custom and default origin badges.
            badges += BadgeInfo(
                containerColor = colors.surfaceVariant,
                label = stringResource(R.string.app_quirks_badge_no_auto_space),
                labelColor = colors.onSurfaceVariant,
            )
        }
        // Added only when the quirk's allowTypeNullKeyboard flag is true.
        if (quirk?.allowTypeNullKeyboard == true) {
            badges += BadgeInfo(
                containerColor = colors.tertiaryContainer,
                label = stringResource(R.string.app_quirks_badge_allow_type_null),
                labelColor = colors.onTertiaryContainer,
            )
        }

        // ── Autocorrection ────────────────────────────────────────
        when (quirk?.autoCorrectionMode) {
            // autoCorrectionMode 1 maps to "on" and 2 to "off". Null, 0 or any other value adds no
            // autocorrection badge.
            1 -> badges += BadgeInfo(
                containerColor = colors.primaryContainer,
                label = stringResource(R.string.app_quirks_badge_autocorrect_on),
                labelColor = colors.onPrimaryContainer,
            )
            // The "off" badge uses the error palette to set it apart from the "on" badge.
            2 -> badges += BadgeInfo(
                containerColor = colors.errorContainer,
                label = stringResource(R.string.app_quirks_badge_autocorrect_off),
                labelColor = colors.onErrorContainer,
            )
        }

        // ── Enter key & suggestions ───────────────────────────────
        if (quirk?.stripNoEnterAction == true) {
            // Shown when the quirk strips the no-enter action flag.
            badges += BadgeInfo(
                containerColor = colors.secondaryContainer,
                label = stringResource(R.string.app_quirks_badge_no_enter),
                labelColor = colors.onSecondaryContainer,
            )
        }
        // This can appear alongside the hide-suggestion-strip badge below, because each flag is
        // tested on its own.
        if (quirk?.alwaysShowSuggestions == true) {
            badges += BadgeInfo(
                containerColor = colors.primaryContainer,
                label = stringResource(R.string.app_quirks_badge_always_suggestions),
                labelColor = colors.onPrimaryContainer,
            )
        }
        // ── UI suppression ────────────────────────────────────────
        if (quirk?.hideSuggestionStrip == true) {
            // Added only when the quirk's hideSuggestionStrip flag is true.
            badges += BadgeInfo(
                containerColor = colors.tertiaryContainer,
                label = stringResource(R.string.app_quirks_badge_no_suggestions),
                labelColor = colors.onTertiaryContainer,
            )
        }
        // Added only when the quirk's hideToolbar flag is true.
        if (quirk?.hideToolbar == true) {
            badges += BadgeInfo(
                containerColor = colors.secondaryContainer,
                label = stringResource(R.string.app_quirks_badge_no_toolbar),
                labelColor = colors.onSecondaryContainer,
            )
        }
        // ── Selection ─────────────────────────────────────────────
        if (quirk?.useSelectionForWordReplacement == true) {
            // Added only when the quirk's useSelectionForWordReplacement flag is true.
            badges += BadgeInfo(
                containerColor = colors.primaryContainer,
                label = stringResource(R.string.app_quirks_badge_selection_replacement),
                labelColor = colors.onPrimaryContainer,
            )
        }

        // ── Enter action, else source (user-customized vs default) ──
        when (quirk?.forceEnterAction) {
            // Values 1 to 6 each map to one named action label: 1 none, 2 go, 3 search, 4 send, 5
            // next, 6 done. Null falls through to the origin badge. Any other non-null value, for
            // example 7, adds the generic action badge instead.
            1 -> badges += BadgeInfo(
                containerColor = colors.primaryContainer,
                label = stringResource(R.string.app_quirks_enter_action_none),
                labelColor = colors.onPrimaryContainer,
            )
            2 -> badges += BadgeInfo(
                containerColor = colors.primaryContainer,
                label = stringResource(R.string.app_quirks_enter_action_go),
                labelColor = colors.onPrimaryContainer,
            )
            3 -> badges += BadgeInfo(
                containerColor = colors.primaryContainer,
                label = stringResource(R.string.app_quirks_enter_action_search),
                labelColor = colors.onPrimaryContainer,
            )
            4 -> badges += BadgeInfo(
                containerColor = colors.primaryContainer,
                label = stringResource(R.string.app_quirks_enter_action_send),
                labelColor = colors.onPrimaryContainer,
            )
            5 -> badges += BadgeInfo(
                containerColor = colors.primaryContainer,
                label = stringResource(R.string.app_quirks_enter_action_next),
                labelColor = colors.onPrimaryContainer,
            )
            6 -> badges += BadgeInfo(
                containerColor = colors.primaryContainer,
                label = stringResource(R.string.app_quirks_enter_action_done),
                labelColor = colors.onPrimaryContainer,
            )
            // The origin badge is shown only when no enter action is forced, and at most one of
            // custom or default is added.
            null -> {
                // User settings take precedence. If the user definition reports custom settings,
                // the default check is skipped.
                if (userDef?.hasCustomSettings() == true) {
                    badges += BadgeInfo(
                        containerColor = colors.surfaceVariant,
                        label = stringResource(R.string.app_quirks_badge_custom),
                        labelColor = colors.onSurfaceVariant,
                    )
                } else if (AppQuirksManager.defaultQuirk(pkg) != null) {
                    // Reached when there are no user custom settings but a built-in default quirk
                    // exists for the package. If neither holds, no origin badge is added.
                    badges += BadgeInfo(
                        containerColor = colors.surfaceVariant,
                        label = stringResource(R.string.app_quirks_badge_default),
                        labelColor = colors.onSurfaceVariant,
                    )
                }
            }
            else -> badges += BadgeInfo(
                containerColor = colors.primaryContainer,
                label = stringResource(R.string.app_quirks_badge_action),
                labelColor = colors.onPrimaryContainer,
            )
        }

        // ── Render badges ─────────────────────────────────────────
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp),
            colors = CardDefaults.cardColors(
                containerColor = colors.surfaceContainer,
            ),
        ) {
            // badges is complete here, because every add above runs before the Card content lambda
            // is called.
            AppQuirkContent(entry, selectedApp, badges)
        }
    }
}
