package helium314.keyboard.settings

import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry

// Nav controller for settings screens; null unless provided.
val LocalSettingsNavController = staticCompositionLocalOf<Any?> { null }

// A section is expanded if its pref says so or a jump opened it.
@Composable
fun fineTuneExpanded(prefs: SharedPreferences, key: String): Boolean {
    // A stored true wins; otherwise the key must be among the sections a jump opened.
    if (prefs.getBoolean(key, false)) return true
    return key in jumpOpenedSections()
}

// Sections opened by a jump, read from the screen's saved state.
@Composable
fun jumpOpenedSections(): Set<String> {
    val state = screenState()
        ?: return emptySet()
    // Collected as state so callers recompose when the opened sections change; an empty list is
    // used until something is set.
    val sections = state
        .getStateFlow("settings_jump_opened_sections", ArrayList<String>())
        .collectAsState()
        .value
    return sections.toSet()
}

// Saved state of the current navigation entry, or null outside of navigation.
@Composable
fun screenState(): SavedStateHandle? {
    // Only navigation back-stack entries give a SavedStateHandle; any other owner yields null.
    val viewModelOwner = LocalViewModelStoreOwner.current as? NavBackStackEntry
    return viewModelOwner?.savedStateHandle
}
