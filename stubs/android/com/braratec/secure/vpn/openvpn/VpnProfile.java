// STAND-IN for the OpenVPN engine's profile (native engine, not served by any registry). It holds what the
// app sets on a profile and what ConfigParser reads from the config text; no real OpenVPN config is built.
package com.braratec.secure.vpn.openvpn;

import java.util.HashSet;
import java.util.UUID;

/**
 * One connection profile. Stored as JSON by ProfileManager, so every field is plain data.
 */
public class VpnProfile {
    public String mName;
    public String mUsername;
    public String mPassword;
    // Retry settings are strings, as the app writes them.
    public String mConnectRetry = "2";
    public String mConnectRetryMax = "-1";
    public String mConnectRetryMaxTime = "300";
    // true: the apps in mAllowedAppsVpn bypass the tunnel; false: only they use it.
    public boolean mAllowedAppsVpnAreDisallowed = true;
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();
    public boolean enableKillSwitch;
    // Read from the config text by ConfigParser: the first remote, its port and its protocol.
    public String mServerName;
    public String mServerPort = "1194";
    public boolean mUseUdp = true;
    private String mUuid = UUID.randomUUID().toString();

    public String getUUIDString() {
        return mUuid;
    }
}
