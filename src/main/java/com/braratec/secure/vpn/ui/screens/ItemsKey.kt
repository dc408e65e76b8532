package com.braratec.secure.vpn.ui.screens

/**
 * Maps an item index to the key of the item at that index.
 */
class ItemsKey(
    private val key: (item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * The index must be within items, or IndexOutOfBoundsException is thrown.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
