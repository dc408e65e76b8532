/*
 * Declares what a tunnel backend offers: names of running tunnels, a tunnel's state, statistics
 * and version, and a state change that also receives a Config.
 */
package com.braratec.secure.vpn.wireguard_tunnel.android.backend;

import com.braratec.secure.vpn.wireguard_tunnel.config.Config;
import com.braratec.secure.vpn.wireguard_tunnel.util.NonNullForAll;

import java.util.Set;

/**
 * Interface for implementations of the tunnel backend API.
 */

@NonNullForAll
public interface Backend {
    /**
     * Unlike the other methods, declares no checked exception.
     */
    Set<String> getRunningTunnelNames();

    Tunnel.State getState(Tunnel tunnel) throws Exception;

    Statistics getStatistics(Tunnel tunnel) throws Exception;

    String getVersion() throws Exception;

    Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception;
}
