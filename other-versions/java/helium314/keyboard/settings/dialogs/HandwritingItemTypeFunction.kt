package helium314.keyboard.settings.dialogs

class HandwritingItemTypeFunction(
    private val items: List<HandwritingLanguageItem>
) : Function1<Int, Any?> {
    // All items share the default (null) content type
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here before null is returned.
        items[index]
        return null
    }
}
