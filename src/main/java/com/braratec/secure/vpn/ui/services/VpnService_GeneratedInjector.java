package com.braratec.secure.vpn.ui.services;

public interface VpnService_GeneratedInjector {
  /**
   * Sets the fields of a VpnService instance that already exists.
   */
  void injectVpnService(VpnService vpnService);
}
