package com.braratec.secure.vpn.ui.screens

/**
 * Maps an item index to the content type of the item at that index.
 */
class ItemTypeLookup(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>
) : Function1<Int, Any?> {
    /**
     * The index must lie within items, or List.get throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
