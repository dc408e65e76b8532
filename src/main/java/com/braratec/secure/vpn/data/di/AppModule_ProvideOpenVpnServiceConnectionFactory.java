package com.braratec.secure.vpn.data.di;

import android.content.Context;

import com.braratec.secure.vpn.data.persistent.OpenVpnServiceConnection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideOpenVpnServiceConnectionFactory implements Factory<OpenVpnServiceConnection> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideOpenVpnServiceConnectionFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OpenVpnServiceConnection get() {
    // Calls AppModule again on every get(). Any reuse of a single connection has to come from
    // scoping around this factory, since it keeps nothing itself.
    return provideOpenVpnServiceConnection(contextProvider.get());
  }

  public static AppModule_ProvideOpenVpnServiceConnectionFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideOpenVpnServiceConnectionFactory(contextProvider);
  }

  /**
   * A null from the module throws here, so callers never receive a null connection.
   */
  public static OpenVpnServiceConnection provideOpenVpnServiceConnection(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideOpenVpnServiceConnection(context));
  }
}
