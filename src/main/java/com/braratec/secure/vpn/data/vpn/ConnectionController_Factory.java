package com.braratec.secure.vpn.data.vpn;

import com.braratec.secure.vpn.data.persistent.AppDataStore;
import com.braratec.secure.vpn.data.persistent.OpenVpnServiceConnection;
import com.braratec.secure.vpn.data.persistent.OtherVpnServiceConnection;
import com.braratec.secure.vpn.data.repo.app_status.IAppStatus;
import com.braratec.secure.vpn.data.repo.vpn.ITheVpnStatus;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Supplies ConnectionController with two status objects typed by interface, both VPN service
 * connections, and the data store.
 */
public final class ConnectionController_Factory implements Factory<ConnectionController> {
  private final Provider<ITheVpnStatus> theVpnStatusProvider;

  private final Provider<IAppStatus> appStatusProvider;

  private final Provider<OpenVpnServiceConnection> openVpnServiceConnectionProvider;

  private final Provider<OtherVpnServiceConnection> otherVpnServiceConnectionProvider;

  private final Provider<AppDataStore> dataStoreProvider;

  private ConnectionController_Factory(Provider<ITheVpnStatus> theVpnStatusProvider,
      Provider<IAppStatus> appStatusProvider,
      Provider<OpenVpnServiceConnection> openVpnServiceConnectionProvider,
      Provider<OtherVpnServiceConnection> otherVpnServiceConnectionProvider,
      Provider<AppDataStore> dataStoreProvider) {
    this.theVpnStatusProvider = theVpnStatusProvider;
    this.appStatusProvider = appStatusProvider;
    this.openVpnServiceConnectionProvider = openVpnServiceConnectionProvider;
    this.otherVpnServiceConnectionProvider = otherVpnServiceConnectionProvider;
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public ConnectionController get() {
    // All five providers are resolved on every call, in constructor order. If any one of them
    // throws, no ConnectionController is built.
    return newInstance(theVpnStatusProvider.get(), appStatusProvider.get(), openVpnServiceConnectionProvider.get(), otherVpnServiceConnectionProvider.get(), dataStoreProvider.get());
  }

  public static ConnectionController_Factory create(
      Provider<ITheVpnStatus> theVpnStatusProvider, Provider<IAppStatus> appStatusProvider,
      Provider<OpenVpnServiceConnection> openVpnServiceConnectionProvider,
      Provider<OtherVpnServiceConnection> otherVpnServiceConnectionProvider,
      Provider<AppDataStore> dataStoreProvider) {
    return new ConnectionController_Factory(theVpnStatusProvider, appStatusProvider, openVpnServiceConnectionProvider, otherVpnServiceConnectionProvider, dataStoreProvider);
  }

  /**
   * Parameter order must match the ConnectionController constructor exactly, since get() and
   * create() pass values positionally.
   */
  public static ConnectionController newInstance(ITheVpnStatus theVpnStatus,
      IAppStatus appStatus, OpenVpnServiceConnection openVpnServiceConnection,
      OtherVpnServiceConnection otherVpnServiceConnection, AppDataStore dataStore) {
    return new ConnectionController(theVpnStatus, appStatus, openVpnServiceConnection, otherVpnServiceConnection, dataStore);
  }
}
