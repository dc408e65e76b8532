package com.braratec.secure.vpn.data.models

/**
 * Holds the current application status for current state.
 * */
enum class AppCurrentStatus {
    /**
     * Renaming or reordering entries changes their name and ordinal. Any code that stores or
     * compares them that way breaks, and every exhaustive when over this enum needs a new branch.
     */
    APPLICATION_STARTED,
    CONFIG_DOWN_FAILED,
    CONFIG_DOWN_SUCCESS,
    CONFIG_PARSE_ERROR,
    START_VPN_SERVER,
    STOP_VPN_SERVICE,
    AUTHENTICATING,
    AUTHENTICATION_FAILED,
    AUTHENTICATION_SUCCESS,

    /**Current Base URl is fixed.*/
    BASE_URL_FIXED,

    /**Current Base URl fixing operation has failed.*/
    BASE_URL_FIXING_FAILED,

    /**Current base url fixing operation is active on background.*/
    BASE_URL_FIXING_ON_PROCESS,
    NO_NETWORK,
    NETWORK_AVAILABLE,
    VPN_PAUSED,
    VPN_RESUMED,
    VPN_STOPPED,
    VPN_STARTED,
    VPN_CONNECTION_ON_PROCESS,
    VPN_DISCONNECTED,

    /**VPN connection callback is confirmed by the app*/
    VPN_CONNECTED,
    VPN_CONNECTING_SERVER_REPLIED,
    VPN_CONNECTING_NO_SERVER_REPLY_YET,

    /**OPenVPN Authentication failed*/
    VPN_AUTH_FAILED,
    VPN_AUTH_ON_PROCESS,
    VPN_AUTH_SUCCESS,
    UNKNOWN
}
