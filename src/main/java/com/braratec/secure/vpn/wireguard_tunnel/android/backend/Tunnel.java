package com.braratec.secure.vpn.wireguard_tunnel.android.backend;

import com.braratec.secure.vpn.wireguard_tunnel.util.NonNullForAll;

/**
 * A tunnel the backend brings up or down; the backend reports each state change back to it.
 */
@NonNullForAll
public interface Tunnel {
    String getName();

    void onStateChange(State newState);

    enum State {
        DOWN,
        TOGGLE,
        UP
    }
}
