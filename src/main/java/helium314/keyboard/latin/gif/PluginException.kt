/*
 * Exception for GIF plugin failures that carries a numeric code with its message.
 */
package helium314.keyboard.latin.gif

class PluginException(@JvmField val code: Int, message: String) : Exception(message)
