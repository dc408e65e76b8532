// STAND-IN for the OpenVPN engine's status hub (native engine, not served by any registry): static
// registries of state and byte-count listeners that OpenVPNService reports to.
package com.braratec.secure.vpn.openvpn.core;

import android.content.Intent;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners live in this process only, so the service that reports here must run in the same process
 * as the listeners.
 */
public class VpnStatus {
    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    private static final CopyOnWriteArrayList<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();
    private static String lastState = "NOPROCESS";
    private static String lastMessage = "";
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static String connectedVpn;
    private static long lastIn;
    private static long lastOut;

    public static synchronized void addStateListener(StateListener listener) {
        if (stateListeners.addIfAbsent(listener) && lastLevel != ConnectionStatus.LEVEL_NOTCONNECTED) {
            // A listener added while a connection is live learns its state at once; an idle engine
            // reports nothing, so adding a listener never writes a stale "not connected".
            listener.updateState(lastState, lastMessage, 0, lastLevel, null);
            listener.setConnectedVPN(connectedVpn);
        }
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static void addByteCountListener(ByteCountListener listener) {
        byteCountListeners.addIfAbsent(listener);
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    static synchronized void updateStateString(String state, String message, ConnectionStatus level) {
        lastState = state;
        lastMessage = message;
        lastLevel = level;
        if (level == ConnectionStatus.LEVEL_START) {
            // A new connection counts from zero.
            lastIn = 0;
            lastOut = 0;
        }
        for (StateListener listener : stateListeners) {
            listener.updateState(state, message, 0, level, null);
        }
    }

    static synchronized void setConnectedVPN(String uuid) {
        connectedVpn = uuid;
        for (StateListener listener : stateListeners) {
            listener.setConnectedVPN(uuid);
        }
    }

    /** Totals since the connection came up; listeners also get the change since the last report. */
    static synchronized void updateByteCount(long in, long out) {
        long diffIn = in - lastIn;
        long diffOut = out - lastOut;
        lastIn = in;
        lastOut = out;
        for (ByteCountListener listener : byteCountListeners) {
            listener.updateByteCount(in, out, diffIn, diffOut);
        }
    }
}
