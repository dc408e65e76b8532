// STAND-IN for the OpenVPN engine's config parser (native engine, not served by any registry). It reads
// only what the stand-in engine needs from an OpenVPN client config: the remote, its port and protocol.
package com.braratec.secure.vpn.openvpn.core;

import com.braratec.secure.vpn.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class ConfigParser {
    public static class ConfigParseError extends IOException {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    private String remote;
    private String remotePort;
    private Boolean remoteUdp;
    private String port;
    private Boolean udp;

    /**
     * Reads directives line by line. Comments and inline blocks such as &lt;ca&gt;...&lt;/ca&gt; are
     * skipped; only the first remote is kept. A remote without a host, a bad port or an unknown
     * protocol throws ConfigParseError.
     */
    public void parseConfig(Reader reader) throws IOException {
        BufferedReader in = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
        String inlineTag = null;
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (inlineTag != null) {
                if (line.equals("</" + inlineTag + ">")) inlineTag = null;
                continue;
            }
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) continue;
            if (line.startsWith("<") && line.endsWith(">")) {
                inlineTag = line.substring(1, line.length() - 1);
                continue;
            }
            String[] args = line.split("\\s+");
            switch (args[0]) {
                case "remote":
                    if (args.length < 2) throw new ConfigParseError("remote without a host");
                    if (remote == null) {
                        remote = args[1];
                        if (args.length > 2) remotePort = checkPort(args[2]);
                        if (args.length > 3) remoteUdp = isUdp(args[3]);
                    }
                    break;
                case "port":
                case "rport":
                    port = checkPort(args.length > 1 ? args[1] : "");
                    break;
                case "proto":
                    udp = isUdp(args.length > 1 ? args[1] : "");
                    break;
                default:
                    break;
            }
        }
        if (inlineTag != null) throw new ConfigParseError("unterminated <" + inlineTag + ">");
    }

    /** The parsed profile, or null when the config names no remote to connect to. */
    public VpnProfile convertProfile() {
        if (remote == null) return null;
        VpnProfile profile = new VpnProfile();
        profile.mServerName = remote;
        if (remotePort != null) profile.mServerPort = remotePort;
        else if (port != null) profile.mServerPort = port;
        if (remoteUdp != null) profile.mUseUdp = remoteUdp;
        else if (udp != null) profile.mUseUdp = udp;
        return profile;
    }

    private static String checkPort(String value) throws ConfigParseError {
        try {
            int number = Integer.parseInt(value);
            if (number > 0 && number < 65536) return value;
        } catch (NumberFormatException ignored) {
        }
        throw new ConfigParseError("bad port: " + value);
    }

    // udp, udp4, udp6 and tcp, tcp-client, tcp4, tcp6-client, ...
    private static boolean isUdp(String proto) throws ConfigParseError {
        if (proto.startsWith("udp")) return true;
        if (proto.startsWith("tcp")) return false;
        throw new ConfigParseError("unknown protocol: " + proto);
    }
}
