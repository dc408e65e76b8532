// STAND-IN for the OpenConnect engine's VpnService (native libopenconnect, not served by any registry). It
// moves no packets: a start intent carries the server and the credentials; the service checks them and
// reports CONNECTING, then CONNECTED with moving byte counts (or ERROR), as ACTION_STATUS broadcasts to
// the app's package until it is told to disconnect.
package com.braratec.secure.vpn.openconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Random;

public class OpenConnectService extends VpnService {
    public static final String ACTION_DISCONNECT = "com.braratec.secure.vpn.openconnect.DISCONNECT";
    public static final String ACTION_STATUS = "com.braratec.secure.vpn.openconnect.STATUS";
    // Start extras: the gateway as "host", "host:port" or "https://host[:port][/path]", and the login.
    public static final String EXTRA_SERVER = "com.braratec.secure.vpn.openconnect.SERVER";
    public static final String EXTRA_USERNAME = "com.braratec.secure.vpn.openconnect.USERNAME";
    public static final String EXTRA_PASSWORD = "com.braratec.secure.vpn.openconnect.PASSWORD";
    // Status extras.
    public static final String EXTRA_STATE = "com.braratec.secure.vpn.openconnect.STATE";
    public static final String EXTRA_MESSAGE = "com.braratec.secure.vpn.openconnect.MESSAGE";
    public static final String EXTRA_RX_BYTES = "com.braratec.secure.vpn.openconnect.RX_BYTES";
    public static final String EXTRA_TX_BYTES = "com.braratec.secure.vpn.openconnect.TX_BYTES";
    public static final String STATE_CONNECTING = "CONNECTING";
    public static final String STATE_CONNECTED = "CONNECTED";
    public static final String STATE_ERROR = "ERROR";
    public static final String STATE_DISCONNECTED = "DISCONNECTED";
    private static final long STEP_MS = 500;
    private static final long BYTE_COUNT_INTERVAL_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private boolean active;
    private long rxBytes;
    private long txBytes;

    private final BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            disconnect();
            stopSelf();
        }
    };

    private final Runnable countBytes = new Runnable() {
        @Override
        public void run() {
            // The totals grow by random amounts each second rather than by traffic. The real
            // engine's counts would follow what the tunnel carried.
            rxBytes += 2_000 + random.nextInt(60_000);
            txBytes += 500 + random.nextInt(15_000);
            report(STATE_CONNECTED, null);
            handler.postDelayed(this, BYTE_COUNT_INTERVAL_MS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(ACTION_DISCONNECT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(disconnectReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(disconnectReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || ACTION_DISCONNECT.equals(intent.getAction())) {
            disconnect();
            stopSelf();
            return START_NOT_STICKY;
        }
        disconnect();
        active = true;
        rxBytes = 0;
        txBytes = 0;
        report(STATE_CONNECTING, null);
        String error = check(intent.getStringExtra(EXTRA_SERVER), intent.getStringExtra(EXTRA_USERNAME),
                intent.getStringExtra(EXTRA_PASSWORD));
        // After a fixed 500 ms the result comes from check alone. A real OpenConnect client
        // contacts the gateway and authenticates there, so an unreachable host or a wrong password
        // could fail; here any well-formed https server with a non-empty username and password
        // succeeds.
        handler.postDelayed(() -> {
            if (error == null) {
                report(STATE_CONNECTED, null);
                handler.postDelayed(countBytes, BYTE_COUNT_INTERVAL_MS);
            } else {
                report(STATE_ERROR, error);
                disconnect();
                stopSelf();
            }
        }, STEP_MS);
        return START_NOT_STICKY;
    }

    /** Null when the server and login are usable, else the reason. */
    private static String check(String server, String username, String password) {
        if (server == null || server.trim().isEmpty()) return "no server";
        String url = server.trim().contains("://") ? server.trim() : "https://" + server.trim();
        try {
            URI uri = new URI(url);
            if (!"https".equals(uri.getScheme()) || uri.getHost() == null || uri.getPort() == 0 || uri.getPort() > 65535) {
                return "invalid server: " + server;
            }
        } catch (URISyntaxException e) {
            return "invalid server: " + server;
        }
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            return "authentication failed: no username or password";
        }
        return null;
    }

    /** Ends a live connection and reports DISCONNECTED once. */
    private void disconnect() {
        handler.removeCallbacksAndMessages(null);
        if (active) {
            active = false;
            report(STATE_DISCONNECTED, null);
        }
    }

    private void report(String state, String message) {
        sendBroadcast(new Intent(ACTION_STATUS).setPackage(getPackageName())
                .putExtra(EXTRA_STATE, state)
                .putExtra(EXTRA_MESSAGE, message)
                .putExtra(EXTRA_RX_BYTES, rxBytes)
                .putExtra(EXTRA_TX_BYTES, txBytes));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(disconnectReceiver);
        disconnect();
        super.onDestroy();
    }
}
