package com.braratec.secure.vpn.wireguard_tunnel.android.backend;

import com.braratec.secure.vpn.wireguard_tunnel.util.NonNullForAll;

/**
 * Transfer counters of a running tunnel, kept by the WireGuard library's own Statistics.
 */
@NonNullForAll
public class Statistics {
    private final com.wireguard.android.backend.Statistics statistics;

    public Statistics(com.wireguard.android.backend.Statistics statistics) {
        this.statistics = statistics;
    }

    /** Bytes received from all peers. */
    public long totalRx() {
        return statistics.totalRx();
    }

    /** Bytes sent to all peers. */
    public long totalTx() {
        return statistics.totalTx();
    }
}
