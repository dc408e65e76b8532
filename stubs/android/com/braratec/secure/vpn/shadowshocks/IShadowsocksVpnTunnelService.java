// STAND-IN for the Shadowsocks engine's service binder interface (native engine, not served by any
// registry), written by hand in the shape AIDL generates. The service runs in its own process, so calls
// from the app go through the Proxy below.
package com.braratec.secure.vpn.shadowshocks;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IShadowsocksVpnTunnelService extends IInterface {
    int STATE_CONNECTED = 0;
    int STATE_DISCONNECTED = 1;

    /** Starts (or restarts) the tunnel; null when it is up, else why the config was refused. */
    DetailedJsonError startTunnel(TunnelConfig config) throws RemoteException;

    /** Asks the tunnel to stop; the state turns STATE_DISCONNECTED shortly after. Returns whether it was up. */
    boolean stopTunnel() throws RemoteException;

    int getConnectionState() throws RemoteException;

    /** Bytes received and sent since the tunnel came up: {received, sent}. */
    long[] getByteCounts() throws RemoteException;

    abstract class Stub extends Binder implements IShadowsocksVpnTunnelService {
        private static final String DESCRIPTOR = "com.braratec.secure.vpn.shadowshocks.IShadowsocksVpnTunnelService";
        private static final int START = FIRST_CALL_TRANSACTION;
        private static final int STOP = FIRST_CALL_TRANSACTION + 1;
        private static final int STATE = FIRST_CALL_TRANSACTION + 2;
        private static final int BYTES = FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IShadowsocksVpnTunnelService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IShadowsocksVpnTunnelService ? (IShadowsocksVpnTunnelService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < START || code > BYTES) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            if (code == START) {
                DetailedJsonError error = startTunnel(readNullable(data, TunnelConfig.CREATOR));
                reply.writeNoException();
                // The returned error is written with flags 0, where AIDL-generated code passes
                // PARCELABLE_WRITE_RETURN_VALUE for a returned parcelable.
                // DetailedJsonError.writeToParcel ignores its flags, so the reply's bytes come out
                // the same either way.
                writeNullable(reply, error);
            } else if (code == STOP) {
                boolean wasUp = stopTunnel();
                reply.writeNoException();
                reply.writeInt(wasUp ? 1 : 0);
            } else if (code == STATE) {
                int state = getConnectionState();
                reply.writeNoException();
                reply.writeInt(state);
            } else {
                long[] counts = getByteCounts();
                reply.writeNoException();
                reply.writeLongArray(counts);
            }
            return true;
        }

        private static void writeNullable(Parcel parcel, Parcelable value) {
            parcel.writeInt(value != null ? 1 : 0);
            if (value != null) value.writeToParcel(parcel, 0);
        }

        private static <T> T readNullable(Parcel parcel, Parcelable.Creator<T> creator) {
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        private static class Proxy implements IShadowsocksVpnTunnelService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Sends one call; the reply is positioned after the exception header. */
            private Parcel call(int code, TunnelConfig config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == START) writeNullable(data, config);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RuntimeException | RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public DetailedJsonError startTunnel(TunnelConfig config) throws RemoteException {
                Parcel reply = call(START, config);
                try {
                    return readNullable(reply, DetailedJsonError.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean stopTunnel() throws RemoteException {
                Parcel reply = call(STOP, null);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getConnectionState() throws RemoteException {
                Parcel reply = call(STATE, null);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public long[] getByteCounts() throws RemoteException {
                Parcel reply = call(BYTES, null);
                try {
                    return reply.createLongArray();
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
