/*
 * Declares five style categories, in a fixed order.
 */
package helium314.keyboard.latin.style

enum class StyleCategory { HISTORIC, MATH, ENCLOSED, AESTHETIC, DECORATIVE }
