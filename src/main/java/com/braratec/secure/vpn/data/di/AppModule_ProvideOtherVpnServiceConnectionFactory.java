package com.braratec.secure.vpn.data.di;

import android.content.Context;

import com.braratec.secure.vpn.data.persistent.OtherVpnServiceConnection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideOtherVpnServiceConnectionFactory implements Factory<OtherVpnServiceConnection> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideOtherVpnServiceConnectionFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OtherVpnServiceConnection get() {
    // Each get() resolves the context and calls the module anew. This factory holds no connection
    // of its own.
    return provideOtherVpnServiceConnection(contextProvider.get());
  }

  public static AppModule_ProvideOtherVpnServiceConnectionFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideOtherVpnServiceConnectionFactory(contextProvider);
  }

  /**
   * Fails with Dagger's null check if AppModule yields null, so consumers never see a null
   * connection.
   */
  public static OtherVpnServiceConnection provideOtherVpnServiceConnection(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideOtherVpnServiceConnection(context));
  }
}
