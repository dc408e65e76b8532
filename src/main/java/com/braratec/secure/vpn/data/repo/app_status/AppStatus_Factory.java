package com.braratec.secure.vpn.data.repo.app_status;

import com.braratec.secure.vpn.data.persistent.AppDataStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppStatus_Factory implements Factory<AppStatus> {
  private final Provider<AppDataStore> dataStoreProvider;

  private AppStatus_Factory(Provider<AppDataStore> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public AppStatus get() {
    // Each get() constructs a fresh AppStatus. The data store is pulled from its provider at call
    // time, not when the factory is created.
    return newInstance(dataStoreProvider.get());
  }

  public static AppStatus_Factory create(Provider<AppDataStore> dataStoreProvider) {
    return new AppStatus_Factory(dataStoreProvider);
  }

  public static AppStatus newInstance(AppDataStore dataStore) {
    return new AppStatus(dataStore);
  }
}
