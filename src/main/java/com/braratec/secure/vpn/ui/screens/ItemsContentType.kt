package com.braratec.secure.vpn.ui.screens

/**
 * Maps an item index to the content type of the item at that index.
 */
class ItemsContentType(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * The index must be within items, or IndexOutOfBoundsException is thrown.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
