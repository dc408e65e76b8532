/*
 * Serializes VPN connect and disconnect requests through a conflated channel that one coroutine on
 * the main dispatcher drains. For each command, the worker cancels the previous start job and
 * tears down the active protocol's adapter, waiting a bounded time for the status flow to reach
 * STOPPED. A connect then resolves the protocol from the server type and publishes INITIATED. It
 * launches a separate start job that fetches the config and calls the matching adapter. The active
 * protocol and server, plus settings and sign-up data cached from flows, are shared between these
 * steps, and every failure path funnels through failStart.
 */
package com.braratec.secure.vpn.data.vpn

import com.braratec.secure.vpn.data.models.AppCurrentStatus
import com.braratec.secure.vpn.data.models.ApplicationSettings
import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import com.braratec.secure.vpn.data.models.VpnProtocol
import com.braratec.secure.vpn.data.models.api_response.ServerInformation
import com.braratec.secure.vpn.data.models.api_response.SignUpResponseData
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.persistent.OpenVpnServiceConnection
import com.braratec.secure.vpn.data.persistent.OtherVpnServiceConnection
import com.braratec.secure.vpn.data.repo.app_status.IAppStatus
import com.braratec.secure.vpn.data.repo.vpn.ITheVpnStatus
import com.braratec.secure.vpn.data.util.ConnectionTelemetry
import com.braratec.secure.vpn.data.util.Log

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

/**
 * Single owner of the VPN connection lifecycle.
 *
 * Every user intent ("connect this server", "disconnect") is turned
 * into a command on ONE serial pipeline. The controller cancels any in-flight
 * start, tears down whatever protocol is currently active, waits for it to
 * settle, THEN brings up the new one. Two starts can therefore never overlap.
 *
 * Invariants:
 *  - commands are processed strictly in order (single worker coroutine);
 *  - [activeProtocol] is only ever set to the protocol actually started;
 *  - on failure the controller self-heals to STOPPED and the UI gets a
 *    [StartFailure] event (never a silent no-op connect).
 */
@Singleton
class ConnectionController @Inject constructor(
    private val theVpnStatus: ITheVpnStatus,
    private val appStatus: IAppStatus,
    openVpnServiceConnection: OpenVpnServiceConnection,
    otherVpnServiceConnection: OtherVpnServiceConnection,
    dataStore: AppDataStore
) {
    /**
     * failStart emits each value: UNSUPPORTED_PROTOCOL when the server type maps to no protocol,
     * NO_CONFIG when a protocol that requires a config gets a null or blank one, and START_REFUSED
     * when the adapter returns false or throws.
     */
    enum class StartFailure { UNSUPPORTED_PROTOCOL, NO_CONFIG, START_REFUSED }

    /** Resolves the config text for a server and protocol. */
    fun interface ConfigProvider {
        /**
         * Runs inside the start job, so a newer command cancels it mid-fetch; a null result is
         * only fatal for protocols whose requiresConfig is true.
         */
        suspend fun fetch(protocol: VpnProtocol, server: ServerInformation?): String?
    }

    companion object {
        /**
         * Bounds both the adapter's stop call and the wait for STOPPED; once it elapses, the
         * controller clears its state and forces STOPPED anyway.
         */
        private const val TEARDOWN_TIMEOUT_MS = 6_000L
    }

    private sealed interface Command {
        data class Connect(
            val server: ServerInformation?,
            val provider: ConfigProvider
        ) : Command

        data class Disconnect(val reason: String) : Command
    }

    private val tag = "ConnectionController"

    /**
     * Keyed by each adapter's own protocol; three protocols share one adapter class and one
     * service connection, and OpenVPN has its own adapter.
     */
    private val adapters: Map<VpnProtocol, VpnProtocolAdapter> = listOf(
        KloxVpnServiceAdapter(VpnProtocol.WIREGUARD, otherVpnServiceConnection),
        KloxVpnServiceAdapter(VpnProtocol.SHADOWSOCKS, otherVpnServiceConnection),
        KloxVpnServiceAdapter(VpnProtocol.OPENCONNECT, otherVpnServiceConnection),
        OpenVpnAdapter(openVpnServiceConnection, dataStore)
    ).associateBy { it.protocol }

    /**
     * SupervisorJob keeps a failing start job or collector from cancelling the command worker.
     * Main.immediate runs handle and the collectors on the main thread, and the handler reports
     * anything uncaught.
     */
    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main.immediate +
            CoroutineExceptionHandler { _, t ->
                ConnectionTelemetry.nonFatal("controller_scope", t)
            }
    )

    // Conflated: if the user spams switching, only the LATEST command is honored.
    private val commands = Channel<Command>(Channel.CONFLATED)

    /**
     * Set in handle before the start job runs, and cleared only by disconnectInternal and
     * failStart; Volatile because the public getters may read it from other threads.
     */
    @Volatile private var activeProtocol: VpnProtocol? = null
    @Volatile private var activeServer: ServerInformation? = null
    @Volatile private var applicationSettings: ApplicationSettings = ApplicationSettings()
    @Volatile private var signUpResponseData: SignUpResponseData? = null
    /**
     * Written only by handle on the worker coroutine, so it needs no Volatile.
     */
    private var currentJob: Job? = null

    /**
     * True only while handle runs; the start job it launches keeps running after this drops back
     * to false.
     */
    private val _transitionInProgress = MutableStateFlow(false)
    /** True while a command (switch/teardown transition) is being handled. */
    val transitionInProgress: StateFlow<Boolean> = _transitionInProgress.asStateFlow()

    /**
     * With extraBufferCapacity 1 and DROP_OLDEST, tryEmit never fails, but with no replay,
     * failures emitted while nothing collects are lost.
     */
    private val _startFailures = MutableSharedFlow<StartFailure>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val startFailures: SharedFlow<StartFailure> = _startFailures.asSharedFlow()

    init {
        // Null settings are ignored, so the last non-null value stays in use for later starts.
        scope.launch { theVpnStatus.getApplicationSettings().collect { settings -> settings?.let { applicationSettings = it } } }
        scope.launch { appStatus.getSignUpResponse().collect { signUpResponseData = it } }
        scope.launch {
            // Takes one command at a time, and the catch keeps the loop alive after a command
            // throws.
            for (command in commands) {
                _transitionInProgress.value = true
                try {
                    handle(command)
                } catch (t: Throwable) {
                    ConnectionTelemetry.nonFatal("controller_command", t)
                } finally {
                    _transitionInProgress.value = false
                }
            }
        }
    }

    /** Single entry point for "connect this server". Fire-and-forget: the
     *  outcome shows up on [theVpnStatus]; failures also emit on [startFailures]. */
    fun connect(server: ServerInformation?, provider: ConfigProvider) {
        // On a conflated channel this replaces any command not yet taken; for example, connect A
        // then disconnect sent before the worker wakes leaves only the disconnect.
        commands.trySend(Command.Connect(server, provider))
    }

    /**
     * The reason reaches telemetry only when a protocol is active at teardown.
     */
    fun disconnect(reason: String = "user") {
        commands.trySend(Command.Disconnect(reason))
    }

    val activeProtocolOrNull: VpnProtocol? get() = activeProtocol
    val activeServerOrNull: ServerInformation? get() = activeServer

    private suspend fun handle(command: Command) {
        // Any in-flight start is superseded — its transitions can no longer touch state.
        currentJob?.cancelAndJoin()
        // Cleared before handling so a new connect starts from no job, and a disconnect leaves
        // none.
        currentJob = null

        when (command) {
            is Command.Disconnect -> disconnectInternal(command.reason)
            is Command.Connect -> {
                // Tears down whatever is running first, so the new start never sees a live
                // previous protocol.
                disconnectInternal("switch")
                // A null server passes a null type here; when it maps to no protocol, the connect
                // fails with UNSUPPORTED_PROTOCOL after the teardown has already happened.
                val protocol = VpnProtocol.from(command.server?.type)
                if (protocol == null) {
                    ConnectionTelemetry.breadcrumb(
                        "unsupported_protocol", command.server?.type,
                        command.server?.vpnServerId?.toString()
                    )
                    failStart(StartFailure.UNSUPPORTED_PROTOCOL)
                    return
                }
                // Recorded before the start job runs, so a disconnect arriving mid-start knows
                // which adapter to stop.
                activeProtocol = protocol
                activeServer = command.server
                theVpnStatus.setActiveSource(protocol)
                ConnectionTelemetry.breadcrumb(
                    "connect_start", command.server?.type,
                    command.server?.vpnServerId?.toString()
                )
                theVpnStatus.updateStatus(VpnConnectivityStatus.INITIATED)
                // Launched as its own job so the worker is free to take the next command, which
                // cancels this one via cancelAndJoin.
                currentJob = scope.launch { runStart(protocol, command.server, command.provider) }
            }
        }
    }

    private suspend fun runStart(
        protocol: VpnProtocol,
        server: ServerInformation?,
        provider: ConfigProvider
    ) {
        // runCatching also catches cancellation, hence the rethrow below. Any other failure yields
        // a null config.
        val config = runCatching { provider.fetch(protocol, server) }
            .onFailure {
                // A start superseded mid-fetch is cancelled, not failed: it reports nothing.
                if (it is CancellationException) throw it
                ConnectionTelemetry.nonFatal("config_fetch_${protocol.name}", it)
            }
            .getOrNull()

        // A protocol without requiresConfig continues with a null config, and orEmpty then passes
        // an empty string.
        if (protocol.requiresConfig && config.isNullOrBlank()) {
            Log.w(tag, "No usable config for ${protocol.name}; aborting start")
            failStart(StartFailure.NO_CONFIG)
            return
        }

        // A protocol with no adapter makes getValue throw; runCatching turns that, like any start
        // exception, into false.
        val ok = runCatching {
            adapters.getValue(protocol).start(
                VpnStartRequest(server, config.orEmpty(), applicationSettings, signUpResponseData)
            )
        }.onFailure { ConnectionTelemetry.nonFatal("start_${protocol.name}", it) }
            .getOrDefault(false)

        if (!ok) {
            ConnectionTelemetry.breadcrumb(
                "start_refused", server?.type, server?.vpnServerId?.toString()
            )
            failStart(StartFailure.START_REFUSED)
        }
    }

    private suspend fun disconnectInternal(reason: String) {
        // Read once into a local so later checks use one consistent value.
        val protocol = activeProtocol
        // With nothing active, there is no adapter to stop, so only the published state is reset.
        if (protocol == null) {
            theVpnStatus.setActiveSource(null)
            theVpnStatus.updateStatusUnique(VpnConnectivityStatus.STOPPED)
            return
        }
        ConnectionTelemetry.breadcrumb(
            "disconnect", activeServer?.type, activeServer?.vpnServerId?.toString(), reason
        )
        // Tell the protocol to stop, then block until the status flow reflects it.
        val settled = withTimeoutOrNull(TEARDOWN_TIMEOUT_MS) {
            adapters[protocol]?.stop()
            // first returns the STOPPED value, which is non-null, so a null from withTimeoutOrNull
            // means only that the timeout elapsed.
            theVpnStatus.getCurrentStatus().first { it == VpnConnectivityStatus.STOPPED }
        }
        if (settled == null) {
            ConnectionTelemetry.breadcrumb(
                "disconnect_timeout", activeServer?.type,
                activeServer?.vpnServerId?.toString(), reason
            )
            Log.w(tag, "${protocol.name} did not report STOPPED within ${TEARDOWN_TIMEOUT_MS}ms")
        }
        // Runs whether or not STOPPED arrived in time, so a hung protocol cannot block the next
        // command for more than the timeout.
        activeProtocol = null
        activeServer = null
        theVpnStatus.setActiveSource(null)
        theVpnStatus.updateStatusUnique(VpnConnectivityStatus.STOPPED)
    }

    private fun failStart(reason: StartFailure) {
        // Not suspending, so it can be called both from handle and from inside the start job.
        activeProtocol = null
        activeServer = null
        theVpnStatus.setActiveSource(null)
        appStatus.updateCurrentStatus(AppCurrentStatus.VPN_DISCONNECTED)
        _startFailures.tryEmit(reason)
        // CONNECTION_ERROR is published before STOPPED so observers see the error before the final
        // idle state.
        theVpnStatus.updateStatus(VpnConnectivityStatus.CONNECTION_ERROR)
        theVpnStatus.updateStatus(VpnConnectivityStatus.STOPPED)
    }
}
