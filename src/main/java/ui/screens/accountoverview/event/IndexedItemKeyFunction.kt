/*
 * Adapts a key function that takes an index and an item into one that takes only the index,
 * reading the item from items.
 */
package ui.screens.accountoverview.event

class IndexedItemKeyFunction(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key.invoke(index, items[index])
    }

}
