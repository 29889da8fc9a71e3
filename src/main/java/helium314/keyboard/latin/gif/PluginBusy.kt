/*
 * Exception signalling a busy GIF plugin, with one shared INSTANCE.
 */
package helium314.keyboard.latin.gif

class PluginBusy(s: String) : Exception(s) {
    companion object {
        @JvmField
        val INSTANCE = PluginBusy("GIF plugin busy")
    }
}
