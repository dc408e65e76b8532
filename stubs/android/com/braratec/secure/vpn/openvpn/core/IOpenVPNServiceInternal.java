// STAND-IN for the OpenVPN engine's service binder interface (native engine, not served by any registry),
// written by hand in the shape AIDL generates.
package com.braratec.secure.vpn.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOpenVPNServiceInternal extends IInterface {
    /** Ends the connection; returns whether one was running. */
    boolean stopVPN(boolean replaceConnection) throws RemoteException;

    /** When the running connection came up (ms since the epoch), 0 while not connected. */
    long getConnectedSuccessfullyTime() throws RemoteException;

    /**
     * OpenVPNService runs in the app's process (VpnStatus listeners are static), so only the local
     * binder is served: asInterface gives null for a binder from elsewhere.
     */
    abstract class Stub extends Binder implements IOpenVPNServiceInternal {
        private static final String DESCRIPTOR = "com.braratec.secure.vpn.openvpn.core.IOpenVPNServiceInternal";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOpenVPNServiceInternal asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOpenVPNServiceInternal ? (IOpenVPNServiceInternal) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
