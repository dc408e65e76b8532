/*
 * Estimates reachability and latency of IPv4 hosts by timing TCP connection attempts on the IO
 * dispatcher. ping checks the dotted address, runs the requested number of connects to PROBE_PORT
 * one after another, and keeps the round-trip time of each connect that succeeds. It turns those
 * counts and times into a PingResult whose statistics are already formatted as strings. dnsIpList
 * holds the candidate hosts, and both the list and the port can be redirected through system
 * properties.
 */
package com.braratec.secure.vpn.data.util

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.InetSocketAddress
import java.net.Socket
import java.text.DecimalFormat

class PingHelper {


    companion object {
        // The settings klox.ping.port and klox.ping.hosts (comma-separated) point the probes at
        // this machine where the public DNS servers below must not be reached, e.g. under tests.
        private val PROBE_PORT get() = Integer.getInteger("klox.ping.port", 53)
        private const val DEFAULT_PING_COUNT = 4
        private const val DEFAULT_TIMEOUT_MS = 800
        /**
         * At most two decimals, e.g. 25.0 gives "25" and 33.333 gives "33.33". A new format each
         * time, as DecimalFormat is not thread-safe and pings run in parallel.
         */
        private val decimalFormat get() = DecimalFormat("#.##")
    }


    /**
     * Read once when the helper is built, while PROBE_PORT is read again on every access. Entries
     * are not trimmed, so a space after a comma makes that host fail isValidIpAddress.
     */
    val dnsIpList = System.getProperty("klox.ping.hosts")?.split(",") ?: listOf(
        "8.8.8.8",
        "8.8.4.4",
        "1.1.1.1",
        "1.0.0.1",
        "9.9.9.9",
        "149.112.112.112",
        "208.67.222.222",
        "208.67.220.220",
        "94.140.14.14",
        "94.140.15.15",
        "4.2.2.1",
        "4.2.2.2",
        "8.26.56.26",
        "8.20.247.20",
    )


    enum class PingStatus { SUCCESS, ERROR }

    sealed class PingResult {
        data class Success(val statistics: PingStatistics) : PingResult()
        data class Error(val message: String) : PingResult()
    }

    data class PingStatistics(
        val packetsTransmitted: Int,
        val packetsReceived: Int,
        val packetLoss: String,  // e.g. "25%"
        val avgTimeMs: String?,
        val minTimeMs: String?,
        val maxTimeMs: String?,
        val rawOutput: String
    )

    /**
     * Measures reachability by opening TCP connections to [PROBE_PORT] instead of sending ICMP echoes.
     */
    suspend fun ping(
        ipAddress: String,
        pingCount: Int = DEFAULT_PING_COUNT,
        timeOut  : Int = DEFAULT_TIMEOUT_MS
    ): PingResult = withContext(Dispatchers.IO) {

        if (!isValidIpAddress(ipAddress))
            return@withContext PingResult.Error("Invalid IP address format")

        /**
         * A zero or negative count still sends one probe, which also keeps the loss division below
         * from dividing by zero.
         */
        val probeCount = pingCount.coerceAtLeast(1)

        val rttList = buildList {
            // Each probe is bounded by timeOut on its own, so with the defaults a dead host can
            // take up to 4 × 800 = 3200 ms.
            repeat(probeCount) {
                val startNs  = System.nanoTime()
                // Any exception from connecting or closing leaves this probe out of rttList, so it
                // counts as lost.
                val success = runCatching {
                    Socket().use {                         // auto‑close
                        it.connect(InetSocketAddress(ipAddress, PROBE_PORT), timeOut)
                    }
                }.isSuccess
                if (success) {
                    // The time is taken after use has closed the socket, so it covers the close as
                    // well as the connect.
                    val rttMs = (System.nanoTime() - startNs) / 1_000_000.0
                    add(rttMs)
                }
            }
        }

        /**
         * This also guards average, min and max below, which need a non-empty list.
         */
        if (rttList.isEmpty())
            return@withContext PingResult.Error("$ipAddress unreachable within ${timeOut}ms")

        /**
         * E.g. 4 probes with 3 replies give (4 - 3) * 100 / 4 = 25, shown as "25%", and 3 probes
         * with 1 reply show as "66.67%".
         */
        val loss = (probeCount - rttList.size) * 100f / probeCount
        val raw  = "$probeCount probes to $ipAddress:$PROBE_PORT, ${rttList.size} replies"

        PingResult.Success(
            PingStatistics(
                packetsTransmitted = probeCount,
                packetsReceived    = rttList.size,
                packetLoss         = decimalFormat.format(loss)+"%",
                avgTimeMs          = decimalFormat.format(rttList.average())+" ms",
                minTimeMs          = decimalFormat.format(rttList.min())+" ms",
                maxTimeMs          = decimalFormat.format(rttList.max()) +" ms",
                rawOutput          = raw
            )
        )
    }


    /**
     * Needs exactly four dot-separated parts, each within 0..255. An empty or non-numeric part
     * makes toInt throw, and the catch turns that into false, e.g. for "1..2.3".
     */
    private fun isValidIpAddress(ip: String): Boolean {
        return try {
            val parts = ip.split(".")
            if (parts.size != 4) return false
            parts.all { it.toInt() in 0..255 }
        } catch (e: Exception) {
            false
        }
    }

}
