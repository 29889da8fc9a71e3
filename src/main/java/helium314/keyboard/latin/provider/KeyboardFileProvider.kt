/*
 * Serves files like FileProvider but reports "image/webp.wasticker" for any path ending in
 * ".wasticker", treating a null path as empty.
 */
package helium314.keyboard.latin.provider

import android.net.Uri

import androidx.core.content.FileProvider

class KeyboardFileProvider : FileProvider() {
    override fun getType(uri: Uri): String? {
        return if ((uri.path ?: "").endsWith(".wasticker")) "image/webp.wasticker"
        else super.getType(uri)
    }
}
