/*
 * Holds one shared binding to VpnService and sends start and stop requests either to the bound
 * service object or through context helper calls. Binding begins on bindServiceConnection or after
 * a successful start. The connection callback fills vpnService and clears it on disconnect. The
 * bound flag turns repeated bind calls into no-ops until unbind resets it.
 */
package com.braratec.secure.vpn.data.persistent

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder

import com.braratec.secure.vpn.data.models.api_response.ServerInformation
import com.braratec.secure.vpn.data.util.Log
import com.braratec.secure.vpn.ui.services.VpnService
import com.braratec.secure.vpn.ui.util.startVpnService
import com.braratec.secure.vpn.ui.util.startVpnServiceBinding
import com.braratec.secure.vpn.ui.util.stopVpnService

class OtherVpnServiceConnection(private val context: Context){
    val TAG = "OtherVpnServiceCon"
    var vpnService: VpnService? = null

    @Volatile
    private var bound = false

    private val vpnServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The as? cast leaves vpnService null, instead of throwing, when the binder is not a
            // VpnServiceBinder.
            vpnService = (service as? VpnService.VpnServiceBinder)?.getService()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            vpnService = null
        }
    }

    fun bindServiceConnection() {
        bind()
    }

    private fun bind(): Boolean {
        // An early return keeps a second binding request from being made until unbind clears the
        // flag.
        if (bound) return true
        Log.i(TAG, "startVpnServiceBinding")
        bound = context.startVpnServiceBinding(vpnServiceConnection)
        return bound
    }

    fun attemptToStartVpnService(config: String, serverInformation: ServerInformation?): Boolean {
        // A null serverInformation sends type 0.
        val started = context.startVpnService(config, serverInformation?.type ?: 0)
        // The bind result is ignored, so the return value reflects only whether the start
        // succeeded.
        if (started) bind()
        return started
    }

    fun attemptToStopVpnNow() {
        // The local copy keeps a disconnect callback that clears the field between the check and
        // the call from causing a null dereference.
        val service = vpnService
        if (service != null){
            service.stopVpnNow()
        }else{
            context.stopVpnService()
        }
    }

    fun unbind() {
        if (!bound) return
        // The flag and reference are cleared before unbinding, so even a failing unbindService
        // leaves the object ready to bind again.
        bound = false
        vpnService = null
        runCatching { context.unbindService(vpnServiceConnection) }.onFailure { e ->
            Log.w(TAG, "unbindService failed: ${e.message}")
        }
    }

    companion object {
        private var instance: OtherVpnServiceConnection? = null

        fun getInstance(context: Context): OtherVpnServiceConnection {
            return instance ?: synchronized(this) {
                // Only the first context passed is kept, and later calls ignore their argument.
                instance ?: OtherVpnServiceConnection(
                    context
                ).also { instance = it }
            }
        }
    }

}
