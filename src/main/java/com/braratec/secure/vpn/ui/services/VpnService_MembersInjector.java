package com.braratec.secure.vpn.ui.services;

import com.braratec.secure.vpn.data.persistent.AppDataStore;
import com.braratec.secure.vpn.data.repo.app_status.IAppStatus;
import com.braratec.secure.vpn.data.repo.vpn.ITheVpnStatus;

import dagger.MembersInjector;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class VpnService_MembersInjector implements MembersInjector<VpnService> {
  private final Provider<ITheVpnStatus> updateVpnStatusProvider;

  private final Provider<IAppStatus> updateAppStatusProvider;

  private final Provider<AppDataStore> dataStoreProvider;

  // Private, so instances come only from create().
  private VpnService_MembersInjector(Provider<ITheVpnStatus> updateVpnStatusProvider,
      Provider<IAppStatus> updateAppStatusProvider, Provider<AppDataStore> dataStoreProvider) {
    this.updateVpnStatusProvider = updateVpnStatusProvider;
    this.updateAppStatusProvider = updateAppStatusProvider;
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public void injectMembers(VpnService instance) {
    // Each provider is asked once per call, in this order, so repeated injection gets whatever
    // instance the provider returns each time.
    injectUpdateVpnStatus(instance, updateVpnStatusProvider.get());
    injectUpdateAppStatus(instance, updateAppStatusProvider.get());
    injectDataStore(instance, dataStoreProvider.get());
  }

  public static MembersInjector<VpnService> create(
      Provider<ITheVpnStatus> updateVpnStatusProvider,
      Provider<IAppStatus> updateAppStatusProvider, Provider<AppDataStore> dataStoreProvider) {
    return new VpnService_MembersInjector(updateVpnStatusProvider, updateAppStatusProvider, dataStoreProvider);
  }

  // Assigns the field directly, overwriting any earlier value, so VpnService must keep these
  // fields visible within this package.
  public static void injectUpdateVpnStatus(VpnService instance, ITheVpnStatus updateVpnStatus) {
    instance.updateVpnStatus = updateVpnStatus;
  }

  public static void injectUpdateAppStatus(VpnService instance, IAppStatus updateAppStatus) {
    instance.updateAppStatus = updateAppStatus;
  }

  public static void injectDataStore(VpnService instance, AppDataStore dataStore) {
    instance.dataStore = dataStore;
  }
}
