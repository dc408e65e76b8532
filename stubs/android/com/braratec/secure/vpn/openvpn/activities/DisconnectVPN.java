// STAND-IN for the OpenVPN engine's disconnect activity (native engine, not served by any registry): it
// asks OpenVPNService to end the connection and closes at once.
package com.braratec.secure.vpn.openvpn.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.braratec.secure.vpn.openvpn.core.OpenVPNService;

public class DisconnectVPN extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, OpenVPNService.class).setAction(OpenVPNService.DISCONNECT_VPN));
        finish();
    }
}
