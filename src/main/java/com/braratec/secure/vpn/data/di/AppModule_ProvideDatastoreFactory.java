package com.braratec.secure.vpn.data.di;

import android.content.Context;

import com.braratec.secure.vpn.data.persistent.AppDataStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideDatastoreFactory implements Factory<AppDataStore> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideDatastoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppDataStore get() {
    return provideDatastore(contextProvider.get());
  }

  public static AppModule_ProvideDatastoreFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideDatastoreFactory(contextProvider);
  }

  /**
   * Static entry point used by get() and callable directly. A null from AppModule.provideDatastore
   * fails here with Dagger's NullPointerException instead of reaching consumers.
   */
  public static AppDataStore provideDatastore(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDatastore(context));
  }
}
