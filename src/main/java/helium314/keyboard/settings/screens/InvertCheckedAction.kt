package helium314.keyboard.settings.screens

// Passes the inverted checked value to the change callback.
class InvertCheckedAction(
    private val onChange: Function1<Boolean, Unit>,
    private val checked: Boolean,
) : () -> Unit {
    override fun invoke() {
        // checked is captured at creation, so this inverts the value seen when the instance was
        // built.
        onChange(!checked)
    }
}
