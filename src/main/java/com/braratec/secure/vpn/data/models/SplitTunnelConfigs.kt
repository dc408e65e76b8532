package com.braratec.secure.vpn.data.models

/**
 * Represents the configuration for split tunneling, including the type of split tunneling
 * and a list of package names that are involved in the split tunneling configuration.
 *
 */
data class SplitTunnelConfigs (
    val type: SplitTunnelStatus? = null,
    val packageNameList: List<String>? = null,
){
    /**
     * Two configs are equal when types match and package lists hold the same names.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is SplitTunnelConfigs) {
            return false
        }
        if (type == other.type) {
            // Set comparison ignores order and duplicates; a null list equals only another null
            // list.
            if (packageNameList?.toSet() == other.packageNameList?.toSet()) {
                return true
            }
        }

        return false
    }

    override fun hashCode(): Int {
        var result = type?.hashCode() ?: 0
        // Hashed as a set, the way equals compares the lists.
        result = 31 * result + (packageNameList?.toSet()?.hashCode() ?: 0)
        return result
    }
}
