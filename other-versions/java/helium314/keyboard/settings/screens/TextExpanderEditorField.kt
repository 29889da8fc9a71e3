/*
 * Renders the editable shortcut text; every edit is written straight back into textValue, and each
 * new text layout result is stored in textLayout. Styling comes from the Material color scheme: a
 * monospace body font with 22sp line height, text in onSurface and a primary-colored cursor.
 * Header lines are bold in the primary color and rule lines medium weight in the tertiary color.
 */
package helium314.keyboard.settings.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The editor area: a single scrolling BasicTextField with [HeaderHighlight] as its visual transformation.
 */
internal fun textExpanderEditorField(
    scrollState: ScrollState,
    textValue: MutableState<TextFieldValue>,
    textLayout: MutableState<Any?>,
): @Composable () -> Unit = {
    val colors = MaterialTheme.colorScheme
    val headerStyle = SpanStyle(color = colors.primary, fontWeight = FontWeight.Bold)
    val ruleStyle = SpanStyle(color = colors.tertiary, fontWeight = FontWeight.Medium)
    val transform = remember(headerStyle, ruleStyle) {
        // The span styles are rebuilt on every composition, but SpanStyle compares by value as a
        // remember key, so only a theme color change yields a new HeaderHighlight.
        HeaderHighlight(headerStyle, ruleStyle)
    }
    BasicTextField(value = textValue.value, onValueChange = { textValue.value = it }, modifier = Modifier
        .fillMaxSize(1.0f)
        .verticalScroll(scrollState)
        .padding(14.dp), textStyle = MaterialTheme.typography.bodyMedium.copy(color = colors.onSurface, fontFamily = FontFamily.Monospace, lineHeight = 22.sp), cursorBrush = SolidColor(colors.primary), visualTransformation = transform, onTextLayout = { textLayout.value = it
    })
}
