/*
 * Builds the body of the text expander editor screen as a lambda that takes the scaffold's inner
 * padding. The four parameters are state held by the caller: textFieldValue carries the text and
 * cursor, textLayoutResult is passed to the editor row and read by the chip handlers, and
 * scrollState plus scope let a chip click scroll the editor. Chips read the text and layout, then
 * move the cursor and scroll. The placeholder toolbar writes edited text back into textFieldValue,
 * so headers and the count are computed again on the next recomposition.
 */
package helium314.keyboard.settings.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.SuggestionChipDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.leanbitlab.leantype.R

import helium314.keyboard.latin.utils.TextExpanderText

import kotlinx.coroutines.launch

/**
 * Scaffold content: a column with the shortcut chips row, a hint row, the
 * full-text editor and the bottom placeholder tag toolbar.
 */
@Composable
private fun TextExpanderEditorContent(
    textFieldValue: MutableState<TextFieldValue>,
    scope: kotlinx.coroutines.CoroutineScope,
    scrollState: androidx.compose.foundation.ScrollState,
    textLayoutResult: MutableState<androidx.compose.ui.text.TextLayoutResult?>,
): @Composable (PaddingValues) -> Unit = { innerPadding ->
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
    ) {
        // Quick-navigation shortcut chips row — only shown when shortcuts exist
        val headers = remember(textFieldValue.value.annotatedString.text) {
            // Keyed on the plain text only, so cursor or selection changes reuse the cached header
            // list and only text edits rerun the parse.
            TextExpanderText.headers(textFieldValue.value.annotatedString.text)
        }
        // An empty header list drops the whole chip row rather than showing an empty strip.
        if (headers.isNotEmpty()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each header is a label and a character offset. A click does nothing until a
                // layout result exists. The offset is clamped to the text length before the line
                // lookup. The cursor goes just past the next newline, or to the end of the text if
                // there is none. For example, with "ab\ncd" and a header at offset 0, the newline
                // is at 2, so the cursor lands at 3. The scroll target is the top of the header's
                // own line.
                headers.forEach { (text, offset) ->
                    SuggestionChip(
                        onClick = {
                            // Move the cursor to the line after the header and scroll that line into view.
                            val layout = textLayoutResult.value ?: return@SuggestionChip
                            val clamped = offset.coerceAtMost(textFieldValue.value.annotatedString.text.length)
                            val line = layout.multiParagraph.getLineForOffset(clamped)
                            val end = textFieldValue.value.annotatedString.text.indexOf('\n', offset)
                                .let { if (it < 0) textFieldValue.value.annotatedString.text.length else it + 1 }
                            textFieldValue.value = textFieldValue.value.copy(selection = TextRange(end, end))
                            scope.launch { scrollState.scrollTo(layout.getLineTop(line).toInt()) }
                        },
                        label = { Text(text.ifEmpty { "?" }) },
                        colors = SuggestionChipDefaults.suggestionChipColors(
                            containerColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.07f),
                        ),
                    )
                }
            }
        }

        // Hint and shortcut count
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 4.dp, end = 20.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // A fixed hint string from resources; it does not depend on the text.
            Text(
                text = stringResource(R.string.text_expander_all_hint),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The count is a second, separately remembered header parse with the same key, so it
            // tracks the same text as the chip row.
            Text(
                text = stringResource(
                    R.string.text_expander_shortcuts_count,
                    remember(textFieldValue.value.annotatedString.text) {
                        // Only the size is kept; the list itself is discarded here.
                        TextExpanderText.headers(textFieldValue.value.annotatedString.text).size
                    }
                ),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Medium,
            )
        }

        // Full text editor
        Surface(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp),
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colorScheme.surfaceContainer,
        ) {
            // The editor gets the same scrollState and textLayoutResult the chip handlers use, so
            // scrolling and line lookups refer to this field. weight(1f) on the Surface gives it
            // the height left over by the rows above and below.
            TextExpanderTextFieldRow(
                scrollState = scrollState,
                textLayoutResult = textLayoutResult,
                textFieldValue = textFieldValue,
            )
        }

        // Placeholder tag toolbar
        Box(
            modifier = Modifier
                .padding(top = 4.dp, bottom = 8.dp)
        ) {
            // onInsert puts the text at selection.end. A selected range is left in place, and the
            // insert goes after it. For example, with "abc", the cursor at 1 and the insert "XY",
            // the text becomes "aXYbc" with the cursor at 3.
            PlaceholderTagsRow(
                textFieldValue.value,
                16.dp,
                onInsert = { placeholders ->
                    val current = textFieldValue.value
                    val before = current.annotatedString.text
                    val cursor = current.selection.end
                    val after = before.substring(0, cursor) + placeholders + before.substring(cursor)
                    textFieldValue.value = current.copy(
                        annotatedString = buildAnnotatedString {
                            // The annotated string is rebuilt from the new plain text, so existing
                            // annotations and styles must be re-added with shifted positions.
                            append(after)
                            // Only annotations within the old text's length are read, and all of
                            // them are re-added.
                            for (tag in current.annotatedString.getStringAnnotations(0, before.length)) {
                                // A start before the cursor stays put, while a start at or after
                                // it moves by the inserted length. An end at or before the cursor
                                // stays, while a later end moves. So a tag spanning 0..3 with an
                                // insert of length 2 at 1 becomes 0..5, and a tag starting exactly
                                // at 1 moves to 3.
                                addStringAnnotation(tag.tag, tag.item, if (tag.start < cursor) tag.start else tag.start + placeholders.length, if (tag.end <= cursor) tag.end else tag.end + placeholders.length)
                            }
                            // Span styles are carried over; paragraph styles are not copied here.
                            for (s in current.annotatedString.spanStyles) {
                                // Uses the same shift rule as the annotations, so a style covering
                                // the cursor widens to include the inserted placeholders.
                                addStyle(s.item, if (s.start < cursor) s.start else s.start + placeholders.length, if (s.end <= cursor) s.end else s.end + placeholders.length)
                            }
                        },
                        selection = TextRange(cursor + placeholders.length),
                    )
                },
            )
        }
    }
}
