package helium314.keyboard.settings.screens

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

import helium314.keyboard.latin.utils.TextExpanderText

/**
 * Custom transformation to highlight headers and [image:...] tags
 */
class HeaderHighlight(
    private val headerStyle: SpanStyle,
    private val imageStyle: SpanStyle
) : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val builder = AnnotatedString.Builder()
        builder.append(text)

        @Suppress("unused")
        val regex = TextExpanderText.HEADER

        // 1. Highlight Headers
        // We create an AnnotatedString with the transformed text
        // Note: For complex transformations involving replacement, we would need a
        // more advanced OffsetMapping. For now, we just apply styles to the existing tags.

        // Find existing tags in the text
        val input = text.text

        // Highlight headers
        val headerMatches = TextExpanderText.headers(input)
        headerMatches.forEach { match ->
            val start = match.second
            // Find the end of the line
            val end = input.indexOf('\n', start).let { if (it < 0) input.length else it }
            builder.addStyle(headerStyle, start, end)
        }

        // Highlight [image:...]
        val imageRegex = "\\[image:\\s*.*?\\]".toRegex()
        // The lazy .*? stops at the first closing bracket, so two tags on one line get separate
        // spans. range.last is inclusive, hence the +1 for the exclusive end.
        imageRegex.findAll(input).forEach { match ->
            builder.addStyle(imageStyle, match.range.first, match.range.last + 1)
        }

        // Styles are only laid over existing characters and no text is inserted or removed, so the
        // identity offset mapping keeps cursor and selection positions correct.
        return TransformedText(builder.toAnnotatedString(), OffsetMapping.Identity)
    }
}
