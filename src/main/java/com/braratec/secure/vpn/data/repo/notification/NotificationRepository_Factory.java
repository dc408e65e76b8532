package com.braratec.secure.vpn.data.repo.notification;

import android.content.Context;

import com.braratec.secure.vpn.data.persistent.AppDataStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationRepository_Factory implements Factory<NotificationRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<AppDataStore> dataStoreProvider;

  private NotificationRepository_Factory(Provider<Context> contextProvider,
      Provider<AppDataStore> dataStoreProvider) {
    this.contextProvider = contextProvider;
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public NotificationRepository get() {
    // Context is resolved before the data store on each call, and every get() builds a new
    // NotificationRepository.
    return newInstance(contextProvider.get(), dataStoreProvider.get());
  }

  public static NotificationRepository_Factory create(Provider<Context> contextProvider,
      Provider<AppDataStore> dataStoreProvider) {
    return new NotificationRepository_Factory(contextProvider, dataStoreProvider);
  }

  /**
   * Argument order mirrors the NotificationRepository constructor and must stay in step with it.
   */
  public static NotificationRepository newInstance(Context context, AppDataStore dataStore) {
    return new NotificationRepository(context, dataStore);
  }
}
