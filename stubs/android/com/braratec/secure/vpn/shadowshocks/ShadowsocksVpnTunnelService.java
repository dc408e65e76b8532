// STAND-IN for the Shadowsocks engine's tunnel service (native engine, not served by any registry). It
// moves no packets: startTunnel checks the config the way the engine needs it, then reports the tunnel
// up with moving byte counts until stopTunnel, an unbind or a revoke ends it.
package com.braratec.secure.vpn.shadowshocks;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ShadowsocksVpnTunnelService extends VpnService {
    // The AEAD ciphers a Shadowsocks client speaks.
    private static final List<String> METHODS = Arrays.asList("aes-128-gcm", "aes-192-gcm", "aes-256-gcm",
            "chacha20-ietf-poly1305", "xchacha20-ietf-poly1305");
    private static final String CHANNEL_ID = "shadowsocks_status";
    private static final int NOTIFICATION_ID = 8388;
    private static final long BYTE_COUNT_INTERVAL_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private volatile int state = IShadowsocksVpnTunnelService.STATE_DISCONNECTED;
    private volatile long bytesReceived;
    private volatile long bytesSent;

    private final Runnable countBytes = new Runnable() {
        @Override
        public void run() {
            // These are random increments, not measured traffic: each tick adds 2,000 to 61,999
            // received bytes and 500 to 15,499 sent bytes.
            bytesReceived += 2_000 + random.nextInt(60_000);
            bytesSent += 500 + random.nextInt(15_000);
            handler.postDelayed(this, BYTE_COUNT_INTERVAL_MS);
        }
    };

    // Binder calls may arrive on any thread; everything that touches the timer runs on the main thread.
    private final IShadowsocksVpnTunnelService.Stub binder = new IShadowsocksVpnTunnelService.Stub() {
        @Override
        public DetailedJsonError startTunnel(TunnelConfig config) {
            DetailedJsonError error = check(config);
            if (error != null) return error;
            // The stub never calls VpnService.Builder.establish(), so no VPN interface exists
            // while it reports STATE_CONNECTED; a VpnService that carries traffic has to establish
            // one first.
            state = IShadowsocksVpnTunnelService.STATE_CONNECTED;
            handler.post(() -> {
                handler.removeCallbacks(countBytes);
                bytesReceived = 0;
                bytesSent = 0;
                goForeground(config.host + ":" + config.port);
                handler.postDelayed(countBytes, BYTE_COUNT_INTERVAL_MS);
            });
            return null;
        }

        @Override
        public boolean stopTunnel() {
            boolean wasUp = state == IShadowsocksVpnTunnelService.STATE_CONNECTED;
            handler.post(ShadowsocksVpnTunnelService.this::tearDown);
            return wasUp;
        }

        @Override
        public int getConnectionState() {
            return state;
        }

        @Override
        public long[] getByteCounts() {
            return new long[] {bytesReceived, bytesSent};
        }
    };

    private static DetailedJsonError check(TunnelConfig config) {
        String missing = null;
        if (config == null) missing = "config";
        else if (config.host == null || config.host.trim().isEmpty()) missing = "server";
        else if (config.port <= 0 || config.port > 65535) missing = "server_port";
        else if (config.password == null || config.password.isEmpty()) missing = "password";
        else if (config.method == null || !METHODS.contains(config.method)) missing = "method";
        return missing == null ? null
                : new DetailedJsonError("ILLEGAL_SERVER_CONFIGURATION", "missing or unsupported " + missing);
    }

    private void tearDown() {
        handler.removeCallbacksAndMessages(null);
        state = IShadowsocksVpnTunnelService.STATE_DISCONNECTED;
        stopForeground(STOP_FOREGROUND_REMOVE);
    }

    private void goForeground(String server) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "VPN status", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle("Shadowsocks")
                .setContentText(server)
                .setOngoing(true)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds with VpnService.SERVICE_INTERFACE; the app gets the tunnel binder.
        return intent != null && SERVICE_INTERFACE.equals(intent.getAction()) ? super.onBind(intent) : binder;
    }

    @Override
    public void onRevoke() {
        tearDown();
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        tearDown();
        super.onDestroy();
    }
}
