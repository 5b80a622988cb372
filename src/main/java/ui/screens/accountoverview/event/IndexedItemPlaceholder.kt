package ui.screens.accountoverview.event

class IndexedItemPlaceholder(private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Always returns null, for any item; the lookup still throws for an index outside items.
     */
    override fun invoke(index: Int): Any? {
        // The item is looked up, but no content type is given for it.
        items[index]
        return null
    }

}
