/*
 * Provides the frame for settings screens. SettingsScaffold draws a top bar with a back arrow that
 * calls onClickBack and an optional floating action button, and it places content inside the
 * scaffold's inner padding. SearchSettingsScreen puts fixed content in that frame under a text
 * title. SearchScreen adds a search field whose text drives a filter supplied by the caller, and
 * the filter's result feeds a lazy list. NextScreenIcon is the arrow at the end of rows that lead
 * elsewhere.
 */
package helium314.keyboard.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.leanbitlab.leantype.R

/**
 * A settings screen: a top bar with back button and title above [content]. [settings] names the
 * preference keys the screen offers to a settings-wide search.
 */
@Composable
fun SearchSettingsScreen(
    onClickBack: () -> Unit,
    title: String,
    settings: List<String>,
    content: @Composable () -> Unit,
) {
    SettingsScaffold(onClickBack, { Text(title) }) {
        // The Column fills the padded area, so content stacks from the top just below the bar.
        Column(Modifier.fillMaxSize()) { content() }
    }
}

/** A list screen whose top bar has a search field; the list shows [filteredItems] for the search text. */
@Composable
fun <T> SearchScreen(
    onClickBack: () -> Unit,
    title: @Composable () -> Unit,
    filteredItems: (String) -> List<T>,
    itemContent: @Composable (T) -> Unit,
    floatingActionButton: @Composable () -> Unit,
    emptyText: (@Composable () -> Unit)?,
) {
    // rememberSaveable keeps the search text across configuration changes such as rotation, which
    // plain remember would lose.
    var searchText by rememberSaveable { mutableStateOf("") }
    SettingsScaffold(onClickBack, title, floatingActionButton) {
        Column(Modifier.fillMaxSize()) {
            TextField(
                value = searchText,
                onValueChange = { searchText = it },
                placeholder = { Text(stringResource(R.string.search)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
            )
            // The filter runs on each recomposition with the current text, so typing a letter
            // recomposes the screen and filters again. Before anything is typed the filter
            // receives an empty string, so the filter decides what an empty search shows.
            val items = filteredItems(searchText)
            // The empty text appears only when nothing matches and the caller supplied one. The
            // LazyColumn below is still laid out, just with no items.
            if (items.isEmpty() && emptyText != null)
                Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) { emptyText() }
            LazyColumn(Modifier.fillMaxSize()) {
                // No key is given, so the list identifies items by their position.
                items(items) { itemContent(it) }
            }
        }
    }
}

/**
 * TopAppBar is experimental in Material 3, so it needs this opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SettingsScaffold(
    onClickBack: () -> Unit,
    title: @Composable () -> Unit,
    floatingActionButton: @Composable () -> Unit = {},
    content: @Composable () -> Unit,
) {
    // Scaffold reports the space taken by the bar and the button as padding. The Box applies that
    // padding so content is not drawn under the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = title,
                navigationIcon = {
                    IconButton(onClick = onClickBack) {
                        // The arrow carries a localized content description for accessibility, and
                        // AutoMirrored flips it in right-to-left layouts.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.navigate_back))
                    }
                }
            )
        },
        floatingActionButton = floatingActionButton,
    ) { padding ->
        Box(Modifier.padding(padding)) { content() }
    }
}

/** The trailing arrow of a row that opens another screen or dialog. */
@Composable
fun NextScreenIcon() {
    // A null content description marks the arrow as decorative for accessibility services.
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null)
}
