/*
 * Shared regex matching a single comma, compiled once when the file loads.
 */
package helium314.keyboard.latin

val commaRegex = Regex(",")
