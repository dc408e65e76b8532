package com.braratec.secure.vpn.data.repo.vpn;

import com.braratec.secure.vpn.data.persistent.AppDataStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TheVpnStatus_Factory implements Factory<TheVpnStatus> {
  private final Provider<AppDataStore> dataStoreProvider;

  private TheVpnStatus_Factory(Provider<AppDataStore> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public TheVpnStatus get() {
    // Builds a new TheVpnStatus per call with the data store current at that moment. The factory
    // caches nothing.
    return newInstance(dataStoreProvider.get());
  }

  public static TheVpnStatus_Factory create(Provider<AppDataStore> dataStoreProvider) {
    return new TheVpnStatus_Factory(dataStoreProvider);
  }

  public static TheVpnStatus newInstance(AppDataStore dataStore) {
    return new TheVpnStatus(dataStore);
  }
}
