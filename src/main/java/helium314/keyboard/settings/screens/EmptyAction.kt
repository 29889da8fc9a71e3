/*
 * A no-op callback object for places that require a click handler.
 */
package helium314.keyboard.settings.screens

class EmptyAction : () -> Unit {
    override fun invoke() {}
}
