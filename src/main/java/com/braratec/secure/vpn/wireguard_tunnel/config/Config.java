package com.braratec.secure.vpn.wireguard_tunnel.config;

import com.braratec.secure.vpn.wireguard_tunnel.util.NonNullForAll;
import com.wireguard.config.BadConfigException;
import com.wireguard.config.Interface;
import com.wireguard.config.Peer;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * A wg-quick configuration, parsed and checked by the WireGuard library.
 */
@NonNullForAll
public final class Config {
    private final com.wireguard.config.Config config;

    private Config(com.wireguard.config.Config config) {
        this.config = config;
    }

    /** Throws BadConfigException for a config the library refuses (missing key, bad address, ...). */
    public static Config parse(InputStream stream) throws IOException, BadConfigException {
        return new Config(com.wireguard.config.Config.parse(stream));
    }

    public Interface getInterface() {
        return config.getInterface();
    }

    public List<Peer> getPeers() {
        return config.getPeers();
    }

    public String toWgQuickString() {
        return config.toWgQuickString();
    }
}
