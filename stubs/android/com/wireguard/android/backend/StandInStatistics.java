// STAND-IN helper for the stand-in WireGuard backend (com.braratec.secure.vpn.wireguard_tunnel.android.backend
// .GoBackend): the library's Statistics can only be filled from its own package, as its native backend does.
package com.wireguard.android.backend;

import com.wireguard.crypto.Key;

public final class StandInStatistics {
    private StandInStatistics() {
    }

    /** Counters for one peer, or none when peer is null. */
    public static Statistics of(Key peer, long rxBytes, long txBytes, long latestHandshakeEpochMillis) {
        Statistics statistics = new Statistics();
        if (peer != null) statistics.add(peer, rxBytes, txBytes, latestHandshakeEpochMillis);
        return statistics;
    }
}
