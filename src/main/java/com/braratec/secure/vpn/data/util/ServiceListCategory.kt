/*
 * Holds five constant category labels as string values.
 */
package com.braratec.secure.vpn.data.util

class ServiceListCategory {
    companion object{
        const val FAVOURITE = "Favourite"
        const val FREE = "Free"
        const val ALL = "All"
        const val STREAMING = "Streaming"
        const val GAMING = "Gaming"
    }
}
