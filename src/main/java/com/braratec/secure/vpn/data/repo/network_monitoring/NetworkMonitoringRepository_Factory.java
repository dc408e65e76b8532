package com.braratec.secure.vpn.data.repo.network_monitoring;

import com.braratec.secure.vpn.data.persistent.AppDataStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NetworkMonitoringRepository_Factory implements Factory<NetworkMonitoringRepository> {
  private final Provider<AppDataStore> dataStoreProvider;

  private NetworkMonitoringRepository_Factory(Provider<AppDataStore> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public NetworkMonitoringRepository get() {
    // Every call builds a new repository with the data store current at that moment.
    return newInstance(dataStoreProvider.get());
  }

  public static NetworkMonitoringRepository_Factory create(
      Provider<AppDataStore> dataStoreProvider) {
    return new NetworkMonitoringRepository_Factory(dataStoreProvider);
  }

  /**
   * Static so the constructor can be invoked with an explicit data store outside the graph.
   */
  public static NetworkMonitoringRepository newInstance(AppDataStore dataStore) {
    return new NetworkMonitoringRepository(dataStore);
  }
}
