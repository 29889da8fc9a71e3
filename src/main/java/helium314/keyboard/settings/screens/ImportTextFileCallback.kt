/*
 * Loads the picked file into the editor state as UTF-8 text with CRLF changed to LF; any failure
 * while reading or checking shows a toast and leaves the text unchanged.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.leanbitlab.leantype.R
import kotlin.text.Charsets

class ImportTextFileCallback(
    private val context: Context,
    private val state: MutableState<TextFieldValue>,
) : (Uri?) -> Unit {
    override fun invoke(uri: Uri?) {
        uri ?: return // picker cancelled
        runCatching {
            context.contentResolver.openInputStream(uri)?.use { stream ->
                // Read with a hard cap so a mistakenly picked huge file cannot exhaust memory.
                val buffer = java.io.ByteArrayOutputStream()
                val chunk = ByteArray(8 * 1024)
                val cap = 2 * 1024 * 1024
                var read = 0
                // Each read asks for at most what remains up to cap + 1 bytes, so a 3 MiB file
                // stops at 2,097,153 bytes, which the check below rejects.
                while (buffer.size() < cap + 1 && stream.read(chunk, 0, minOf(chunk.size, cap + 1 - buffer.size())).also { read = it } >= 0) {
                    buffer.write(chunk, 0, read)
                }
                val bytes = buffer.toByteArray()
                // Throws for an oversized file; runCatching turns that into the toast.
                require(bytes.size <= cap)
                // Normalise CRLF line endings.
                val text = bytes.toString(Charsets.UTF_8).replace("\r\n", "\n")
                state.value = TextFieldValue(text)
            }
        }.onFailure {
            Toast.makeText(context, R.string.text_expander_file_error, Toast.LENGTH_SHORT).show()
        }
    }
}
