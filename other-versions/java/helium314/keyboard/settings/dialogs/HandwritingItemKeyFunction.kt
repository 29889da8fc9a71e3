/*
 * Turns a list index into the key function's result for that item.
 */
package helium314.keyboard.settings.dialogs

class HandwritingItemKeyFunction(
    private val key: (Any) -> Any,
    private val items: List<HandwritingLanguageItem>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
