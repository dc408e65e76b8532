package com.braratec.secure.vpn.data.models

/**
 * Holds the basic configurations required to generate fuel instance.
 * */
object FuelBaseConfig {
    /**Gets timeout millis for this app level fuel request.*/
    val timeoutMillis: Int = 30000

    /**
     * Base URL requests give up after 10 s, a third of the 30 s default.
     */
    val baseUrlTimeoutMillis: Int = 10000

    /**
     * Gets common cache control headers for a fuel instance.
     * */
    val cacheControlHeaders: Map<String, String> = mapOf(
        "Cache-Control" to "no-cache, no-store, must-revalidate",
        "Pragma" to "no-cache",
        "Expires" to "0"
    )
}
