// STAND-IN for the OpenVPN engine's VpnService (native engine, not served by any registry). It moves no
// packets: it takes the saved profile named in the start intent, reports the connection states and
// moving byte counts through VpnStatus, and ends when told.
package com.braratec.secure.vpn.openvpn.core;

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

import com.braratec.secure.vpn.openvpn.VpnProfile;

import java.util.Random;

public class OpenVPNService extends VpnService {
    public static final String START_SERVICE = "com.braratec.secure.vpn.openvpn.START_SERVICE";
    public static final String DISCONNECT_VPN = "com.braratec.secure.vpn.openvpn.DISCONNECT_VPN";
    public static final String EXTRA_PROFILE_UUID = "com.braratec.secure.vpn.openvpn.profileUUID";
    public static final String EXTRA_SERVER_NAME = "serverName";
    private static final String CHANNEL_ID = "openvpn_status";
    private static final int NOTIFICATION_ID = 1194;
    private static final long STEP_MS = 300;
    private static final long BYTE_COUNT_INTERVAL_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    // True from a start until the connection is ended; states are reported only for a live one.
    private boolean active;
    private long connectedSince;
    private long bytesIn;
    private long bytesOut;

    private final Runnable countBytes = new Runnable() {
        @Override
        public void run() {
            // The totals grow by random amounts each second, not by tunnel traffic as in the real
            // engine's byte-count reports.
            bytesIn += 2_000 + random.nextInt(60_000);
            bytesOut += 500 + random.nextInt(15_000);
            VpnStatus.updateByteCount(bytesIn, bytesOut);
            handler.postDelayed(this, BYTE_COUNT_INTERVAL_MS);
        }
    };

    private final IOpenVPNServiceInternal.Stub binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            boolean wasActive = active;
            onMain(() -> {
                if (replaceConnection) endVpn(false);
                else shutDown(false);
            });
            return wasActive;
        }

        @Override
        public long getConnectedSuccessfullyTime() {
            return connectedSince;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds with VpnService.SERVICE_INTERFACE; the app binds with START_SERVICE.
        return intent != null && START_SERVICE.equals(intent.getAction()) ? binder : super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || DISCONNECT_VPN.equals(intent.getAction())) {
            // Reported even when idle, so whoever asked sees "not connected".
            shutDown(true);
            return START_NOT_STICKY;
        }
        // Foreground first: a service started with startForegroundService must call it even if it stops.
        goForeground(intent.getStringExtra(EXTRA_SERVER_NAME));
        String uuid = intent.getStringExtra(EXTRA_PROFILE_UUID);
        VpnProfile profile = uuid == null ? null : ProfileManager.get(this, uuid);
        endVpn(false);
        if (profile == null || profile.mServerName == null) {
            VpnStatus.updateStateString("NOPROFILE", "no profile with a remote: " + uuid, ConnectionStatus.LEVEL_NOTCONNECTED);
            shutDown(false);
            return START_NOT_STICKY;
        }
        connect(profile);
        return START_NOT_STICKY;
    }

    /**
     * Unlike the real service, nothing here sets up a tun interface through VpnService.Builder or
     * starts an OpenVPN process. Only the status reports are produced.
     */
    private void connect(VpnProfile profile) {
        active = true;
        bytesIn = 0;
        bytesOut = 0;
        String remote = profile.mServerName + ":" + profile.mServerPort + (profile.mUseUdp ? " udp" : " tcp");
        VpnStatus.updateStateString("VPN_GENERATE_CONFIG", remote, ConnectionStatus.LEVEL_START);
        handler.postDelayed(() -> VpnStatus.updateStateString("WAIT", remote,
                ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET), STEP_MS);
        // In this stub, authentication fails only when the username or password is empty. The real
        // engine reports AUTH_FAILED when the server rejects the login, and it reaches each state
        // after network exchanges rather than after fixed 300 ms steps.
        handler.postDelayed(() -> {
            if (isEmpty(profile.mUsername) || isEmpty(profile.mPassword)) {
                // The connection stays ended; the app stops the service when it sees this.
                VpnStatus.updateStateString("AUTH_FAILED", "no username or password", ConnectionStatus.LEVEL_AUTH_FAILED);
                return;
            }
            VpnStatus.updateStateString("AUTH", remote, ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
            handler.postDelayed(() -> {
                connectedSince = System.currentTimeMillis();
                VpnStatus.setConnectedVPN(profile.getUUIDString());
                VpnStatus.updateStateString("CONNECTED", remote, ConnectionStatus.LEVEL_CONNECTED);
                handler.postDelayed(countBytes, BYTE_COUNT_INTERVAL_MS);
            }, STEP_MS);
        }, 2 * STEP_MS);
    }

    /** Stops the timers and reports "not connected" if a connection was live (or always, if asked). */
    private void endVpn(boolean report) {
        handler.removeCallbacksAndMessages(null);
        if (active || report) {
            VpnStatus.setConnectedVPN(null);
            VpnStatus.updateStateString("NOPROCESS", "", ConnectionStatus.LEVEL_NOTCONNECTED);
        }
        active = false;
        connectedSince = 0;
    }

    private void shutDown(boolean report) {
        endVpn(report);
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    private void goForeground(String serverName) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "VPN status", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle("OpenVPN")
                .setContentText(serverName != null ? serverName : "")
                .setOngoing(true)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    private void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else handler.post(runnable);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    @Override
    public void onRevoke() {
        shutDown(false);
    }

    @Override
    public void onDestroy() {
        endVpn(false);
        super.onDestroy();
    }
}
