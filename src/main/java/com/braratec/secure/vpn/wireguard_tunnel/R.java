package com.braratec.secure.vpn.wireguard_tunnel;

public final class R {

    private R() { }
}
