/*
 * Groups one-line static wrappers around platform constructors and service calls. Each wrapper
 * takes its receiver as a parameter and returns the platform result unchanged. @JvmStatic lets
 * Java callers invoke them as plain static methods on the object.
 */
package unnamed

import android.app.Notification
import android.app.NotificationChannel
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.IpPrefix
import com.braratec.secure.vpn.openconnect.OpenConnectService
import com.braratec.secure.vpn.openvpn.core.OpenVPNService
import com.braratec.secure.vpn.shadowshocks.ShadowsocksVpnTunnelService
import com.braratec.secure.vpn.ui.services.VpnService
import java.net.InetAddress

// Static wrappers around platform calls that only exist on newer API levels.
object PlatformApiCalls {
    @JvmStatic
    fun newNotificationBuilder(context: Context, channelId: String): Notification.Builder {
        return Notification.Builder(context, channelId)
    }

    @JvmStatic
    fun newNotificationChannel(id: String, name: CharSequence, importance: Int): NotificationChannel {
        return NotificationChannel(id, name, importance)
    }

    /**
     * Returns the sticky Intent that matches the filter, or null if there is none, as the platform
     * registerReceiver call does. The flags argument is passed through as is.
     */
    @JvmStatic
    fun registerReceiver(openConnectService: OpenConnectService, broadcastReceiver: BroadcastReceiver, intentFilter: IntentFilter, flags: Int): Intent? {
        return openConnectService.registerReceiver(broadcastReceiver, intentFilter, flags)
    }

    @JvmStatic
    fun newIpPrefix(inetAddress: InetAddress, prefixLength: Int): IpPrefix {
        return IpPrefix(inetAddress, prefixLength)
    }

    @JvmStatic
    fun emptyMarker() {
    }

    /**
     * The startForeground overloads differ only in the service type they accept. Each one forwards
     * the notification id, the notification and the foreground service type to that service's own
     * startForeground.
     */
    @JvmStatic
    fun startForeground(openVPNService: OpenVPNService, id: Int, notification: Notification, serviceType: Int) {
        openVPNService.startForeground(id, notification, serviceType)
    }

    /**
     * The flags value goes to the service's stopForeground untouched, so its meaning, such as
     * whether the notification is removed, comes from the platform flag constants.
     */
    @JvmStatic
    fun stopForeground(shadowsocksVpnTunnelService: ShadowsocksVpnTunnelService, flags: Int) {
        shadowsocksVpnTunnelService.stopForeground(flags)
    }

    @JvmStatic
    fun startForeground(shadowsocksVpnTunnelService: ShadowsocksVpnTunnelService, id: Int, notification: Notification, serviceType: Int) {
        shadowsocksVpnTunnelService.startForeground(id, notification, serviceType)
    }

    @JvmStatic
    fun stopForeground(vpnService: VpnService, flags: Int) {
        vpnService.stopForeground(flags)
    }

    @JvmStatic
    fun startForeground(vpnService: VpnService, id: Int, notification: Notification, serviceType: Int) {
        vpnService.startForeground(id, notification, serviceType)
    }

    /**
     * Reads the service's always-on state from its isAlwaysOn property. The lockdown check below
     * reads the matching property in the same way.
     */
    @JvmStatic
    fun isAlwaysOn(openVPNService: OpenVPNService): Boolean {
        return openVPNService.isAlwaysOn
    }

    @JvmStatic
    fun secondEmptyMarker() {
    }

    @JvmStatic
    fun isLockdownEnabled(openVPNService: OpenVPNService): Boolean {
        return openVPNService.isLockdownEnabled
    }
}
