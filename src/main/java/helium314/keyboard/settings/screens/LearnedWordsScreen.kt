/*
 * Shows the words the keyboard has learned, read from the history dictionaries of the running
 * input method, and lets the user remove single words or clear all of them. A coroutine loads the
 * list off the main thread into a state variable, and that variable then drives the searchable
 * list, the empty text and the local removals. Removing one word deletes it from the history
 * dictionaries of its locale and from the session boost. Clearing all runs through a confirmation
 * dialog that wipes every user history dictionary.
 */
package helium314.keyboard.settings.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ClearAll
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.leanbitlab.leantype.R
import helium314.keyboard.latin.DictionaryGroup
import helium314.keyboard.latin.LatinIME
import helium314.keyboard.latin.LearnedWord
import helium314.keyboard.latin.dictionary.ExpandableBinaryDictionary
import helium314.keyboard.latin.makedict.WordProperty
import helium314.keyboard.latin.personalization.PersonalizationHelper
import helium314.keyboard.latin.utils.AsyncResultHolder
import helium314.keyboard.settings.SearchScreen
import helium314.keyboard.settings.dialogs.ConfirmationDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun LearnedWordsScreen(onClickBack: () -> Unit) {
    val context = LocalContext.current
    // Null means the load has not finished yet, which keeps the empty text hidden until the result
    // is known.
    var words by remember { mutableStateOf<List<LearnedWord>?>(null) }
    var showDialog by remember { mutableStateOf(false) }

    // Load words on IO thread
    LaunchedEffect(Unit) {
        words = withContext(Dispatchers.IO) {
            val instance = LatinIME.sInstance
            // If no input method instance or dictionary facilitator is running, the screen shows
            // an empty list instead of failing.
            val dictFacilitator = instance?.dictionaryFacilitator ?: return@withContext emptyList()

            val result = mutableListOf<LearnedWord>()
            val dictGroups = dictFacilitator.dictionaryGroups
            for (group in dictGroups) {
                // Groups without a history sub-dictionary contribute nothing.
                val localeDict = group.getSubDict(DictionaryGroup.HISTORY) ?: continue
                localeDict.reloadDictionaryIfRequired()
                val future = AsyncResultHolder<Array<WordProperty>>("WordPropertiesForSync")
                val dictionaryWordProperties: Array<WordProperty> =
                    ExpandableBinaryDictionary.DEFAULT_WORD_PROPERTIES_FOR_SYNC
                // The export runs as a separate task holding the dictionary's read lock, and its
                // result is handed back through the holder.
                ExpandableBinaryDictionary.asyncExecuteTaskWithLock(localeDict.mLock.readLock()) {
                    future.set(localeDict.rawExportAllWordProperties())
                }
                // Waits at most 3000 ms for the export. On timeout or a null result, the default
                // sync word properties are used instead.
                val propsArray = future.get(3000L, dictionaryWordProperties) ?: dictionaryWordProperties

                // Filter out invalid words
                val filtered = propsArray.filter { wp ->
                    !wp.mIsNotAWord && !wp.mIsBeginningOfSentence && wp.mWord.isNotEmpty()
                }.map { wp ->
                    LearnedWord(
                        word = wp.mWord,
                        locale = group.locale,
                        count = wp.mProbabilityInfo.mCount
                    )
                }
                // Words from every locale group are appended together, so a word learned in two
                // locales shows up twice with different locales.
                result.addAll(filtered)
            }
            // Sort by count descending, then alphabetically
            result.sortedWith(compareByDescending<LearnedWord> { it.count }.thenBy { it.word.lowercase(it.locale) })
        }
    }

    // The list recomposes whenever words changes, which happens once after loading and again after
    // each removal or clear-all.
    SearchScreen(
        onClickBack = onClickBack,
        title = { Text(stringResource(R.string.learned_words_title)) },
        filteredItems = { search -> (words ?: emptyList()).filter { it.word.startsWith(search) } },
        itemContent = { word ->
            Card(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(word.word, style = MaterialTheme.typography.bodyLarge)
                        // The second line shows the locale the word was learned in, because the
                        // same spelling may appear once per locale.
                        Text(getLocaleDisplayNameForUserDictSettings(context, word.locale), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                    }
                    IconButton(onClick = {
                        val instance = LatinIME.sInstance
                        if (instance != null) {
                            val dictFacilitator = instance.dictionaryFacilitator
                            if (dictFacilitator != null) {
                                // remove the word from the history dictionaries of its locale
                                for (group in dictFacilitator.dictionaryGroups) {
                                    // Only the history dictionary of the word's own locale is
                                    // touched. The same word learned in other locales stays.
                                    if (group.locale == word.locale) {
                                        group.getSubDict(DictionaryGroup.HISTORY)?.removeUnigramEntryDynamically(word.word)
                                    }
                                }
                                // Also drops the word from the session boost so it stops being
                                // favoured right away.
                                dictFacilitator.sessionWordBoost?.removeWord(word.word)
                            }
                        }
                        words = words?.minus(word)
                    }) {
                        Icon(Icons.Default.Close, contentDescription = stringResource(R.string.action_remove))
                    }
                }
            }
        },
        floatingActionButton = {
            IconButton(onClick = { showDialog = true }) {
                Icon(Icons.Default.ClearAll, contentDescription = stringResource(R.string.clear_learned_words_title))
            }
        },
        emptyText = if (words != null && words!!.isEmpty()) { { Text(stringResource(R.string.learned_words_empty)) } } else null,
    )

    if (showDialog) {
        ConfirmationDialog(
            onDismissRequest = { showDialog = false },
            onConfirmed = {
                showDialog = false
                PersonalizationHelper.removeAllUserHistoryDictionaries(context)
                val instance = LatinIME.sInstance
                if (instance != null) {
                    // Any exception from the live input method steps is swallowed, so the list is
                    // still cleared and the toast still appears.
                    runCatching {
                        // Removes the history dictionaries again, this time with the input method
                        // instance as context, after the call made above with the screen's
                        // context.
                        PersonalizationHelper.removeAllUserHistoryDictionaries(instance)
                        // Clears the loaded history dictionary and the cached next-word
                        // suggestions so earlier predictions do not survive the wipe.
                        instance.dictionaryFacilitator.clearUserHistoryDictionary(instance)
                        instance.mInputLogic.mSuggest.clearNextWordSuggestionsCache()
                        // Asks the suggestion strip to refresh so it stops showing suggestions
                        // built from the cleared history.
                        instance.mHandler.postUpdateSuggestionStrip(1)
                    }
                }
                words = emptyList()
                android.widget.Toast.makeText(context, context.getString(R.string.clear_learned_words_success), android.widget.Toast.LENGTH_SHORT).show()
            },
            title = { Text(stringResource(R.string.clear_learned_words_title)) },
            content = { Text(stringResource(R.string.clear_learned_words_message)) },
            confirmButtonText = stringResource(R.string.clear_all),
            cancelButtonText = stringResource(android.R.string.cancel)
        )
    }
}
