package com.braratec.secure.vpn.data.util

/**
 * A new list is built on every call, so callers may change their copy freely.
 */
object FallbackProxyCdnEndpoints {
    /**
     * Order is kept as written: cdn-a hosts come first, then cdn-b hosts. Each gets a trailing
     * "/", as its users append paths such as "ping.php" directly.
     */
    fun list(): List<String> = listOf(
        "https://edge01.cdn-a.example",
        "https://edge02.cdn-a.example",
        "https://edge03.cdn-a.example",
        "https://edge04.cdn-a.example",
        "https://edge05.cdn-a.example",
        "https://edge06.cdn-a.example",
        "https://edge07.cdn-a.example",
        "https://edge08.cdn-a.example",
        "https://edge09.cdn-a.example",
        "https://edge10.cdn-a.example",
        "https://edge01.cdn-b.example",
        "https://edge02.cdn-b.example",
        "https://edge03.cdn-b.example",
        "https://edge04.cdn-b.example",
        "https://edge05.cdn-b.example",
        "https://edge06.cdn-b.example",
        "https://edge07.cdn-b.example",
        "https://edge08.cdn-b.example",
        "https://edge09.cdn-b.example",
        "https://edge10.cdn-b.example",
    ).map { "$it/" }

    /**
     * These base URLs end with "/", like those in list(), and mix http with https.
     */
    fun listOld(): List<String> = listOf(
        "https://api2.backend.example/",
        "http://192.168.0.181/",
        "https://192.168.0.183/",
        "https://192.168.0.184/",
        "https://192.168.0.185/",
    )
}
