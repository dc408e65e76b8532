// STAND-IN for the WireGuard native backend (libwg-go through JNI), which can't load under Robolectric. It
// moves no packets: it keeps the state each tunnel is set to and the config it was brought up with, calls
// the tunnel back on each change, and reports transfer counters that grow while the tunnel is up.
package com.braratec.secure.vpn.wireguard_tunnel.android.backend;

import android.content.Context;

import com.braratec.secure.vpn.wireguard_tunnel.config.Config;
import com.wireguard.android.backend.BackendException;
import com.wireguard.android.backend.StandInStatistics;
import com.wireguard.crypto.Key;

import java.util.Collections;
import java.util.Set;

public final class GoBackend implements Backend {
    // Counted per millisecond up, so every read while up shows more than the last.
    private static final long RX_PER_MS = 40;
    private static final long TX_PER_MS = 10;

    private Tunnel currentTunnel;
    private Config currentConfig;
    private long upSince;

    public GoBackend(Context context) {
    }

    @Override
    public synchronized Set<String> getRunningTunnelNames() {
        return currentTunnel != null ? Collections.singleton(currentTunnel.getName()) : Collections.emptySet();
    }

    @Override
    public synchronized Tunnel.State getState(Tunnel tunnel) {
        return tunnel == currentTunnel ? Tunnel.State.UP : Tunnel.State.DOWN;
    }

    @Override
    public synchronized Statistics getStatistics(Tunnel tunnel) {
        Key peer = null;
        long upMs = 0;
        if (tunnel == currentTunnel) {
            peer = currentConfig.getPeers().get(0).getPublicKey();
            upMs = System.currentTimeMillis() - upSince;
        }
        return new Statistics(StandInStatistics.of(peer, upMs * RX_PER_MS, upMs * TX_PER_MS, upSince));
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public synchronized Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception {
        Tunnel.State original = getState(tunnel);
        if (state == Tunnel.State.TOGGLE) {
            state = original == Tunnel.State.UP ? Tunnel.State.DOWN : Tunnel.State.UP;
        }
        if (state == original) {
            return original;
        }
        if (state == Tunnel.State.UP) {
            if (config == null) throw new BackendException(BackendException.Reason.TUNNEL_MISSING_CONFIG);
            if (config.getPeers().isEmpty()) throw new BackendException(BackendException.Reason.UNABLE_TO_START_VPN);
            // One tunnel at a time, as with the real backend: bringing one up takes the other down.
            if (currentTunnel != null) setState(currentTunnel, Tunnel.State.DOWN, null);
            currentTunnel = tunnel;
            currentConfig = config;
            upSince = System.currentTimeMillis();
        } else {
            currentTunnel = null;
            currentConfig = null;
            upSince = 0;
        }
        tunnel.onStateChange(state);
        return state;
    }
}
