package com.braratec.secure.vpn.ui.main

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.StarOutline
import androidx.compose.material.icons.outlined.SmartDisplay
import androidx.compose.material.icons.outlined.SportsEsports
import androidx.compose.material.icons.outlined.ViewComfyAlt
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.PasswordCredential
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.GetCredentialException
import androidx.lifecycle.viewModelScope
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.braratec.secure.vpn.data.models.ApplicationSettings
import com.braratec.secure.vpn.data.models.SplitTunnelConfigs
import com.braratec.secure.vpn.data.models.SplitTunnelStatus
import com.braratec.secure.vpn.data.models.api_response.ServerInformation
import com.braratec.secure.vpn.data.models.api_response.SignUpResponseData
import com.braratec.secure.vpn.data.models.api_response.SignUpResponseServerCategory
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.repo.vpn.ITheVpnStatus
import com.braratec.secure.vpn.data.util.Log
import com.braratec.secure.vpn.ui.base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import java.security.MessageDigest
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class MainViewModel @Inject constructor(
    internal val dataStore: AppDataStore,
) : BaseViewModel() {

    private val TAG: String = "MainViewModel"

    private var theVpnStatus: ITheVpnStatus

    private var serverListTabs: SnapshotStateList<Pair<String, ImageVector>>

    // Functions

    fun googleSignUp(context: Context, redirectFrom: String) {
        showProgressBar(true)
        val credentialManager = CredentialManager.create(context)

        // SHA-256 hex digest of a random UUID, used as the sign-in nonce
        val rawNonce = UUID.randomUUID().toString()
        // Kotlin's toByteArray() encodes as UTF-8 by default.
        val bytes: ByteArray = rawNonce.toByteArray()
        val md: MessageDigest = MessageDigest.getInstance("SHA-256")
        val digest = md.digest(bytes)
        // Each byte becomes two lowercase hex digits, so the 32-byte SHA-256 digest gives a
        // 64-character string.
        val hashedNonce = digest.fold("") { str, it -> str + "%02x".format(it) }

        val googleIdOption = GetSignInWithGoogleOption.Builder(GOOGLE_SERVER_CLIENT_ID)
            .setNonce(hashedNonce)
            .build()

        val request = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()
        // getCredential suspends, so it runs in viewModelScope and is cancelled when the ViewModel
        // is cleared.
        viewModelScope.launch {
            try {
                val credentialResponse =
                    credentialManager.getCredential(
                        request = request,
                        context = context
                    )
                when (val credential = credentialResponse.credential) {
                    is PublicKeyCredential -> {
                        Log.e(TAG, "PublicKeyCredential")
                    }

                    is PasswordCredential -> {
                        Log.e(TAG, "PasswordCredential")
                    }

                    is CustomCredential -> {
                        Log.e(TAG, "CustomCredential")
                        if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                            Log.e(TAG, "GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL")
                        } else {
                            // Catch any unrecognized custom credential type here.
                            Log.e(TAG, "Unexpected type of credential")
                        }
                    }

                    else -> {
                        // Catch any unrecognized credential type here.
                        Log.e(TAG, "Unexpected type of credential")
                    }
                }
            } catch (e: GetCredentialException) {
                Log.e(TAG, e.message ?: "GetCredentialException")
            }
        }

    }

    fun handleSignIn(result: GetCredentialResponse) {
        when (val credential = result.credential) {
            is PublicKeyCredential -> {
                Log.e(TAG, "PublicKeyCredential")
            }

            is PasswordCredential -> {
                Log.e(TAG, "PasswordCredential")
            }

            is CustomCredential -> {
                Log.e(TAG, "CustomCredential")
                if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    Log.e(TAG, "GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL")
                } else {
                    // Catch any unrecognized custom credential type here.
                    Log.e(TAG, "Unexpected type of credential")
                }
            }

            else -> {
                // Catch any unrecognized credential type here.
                Log.e(TAG, "Unexpected type of credential")
            }
        }
    }

    fun getNotificationList() {
        viewModelScope.launch {
            notificationList = dataStore.getNotificationList()
            // A null is_read counts as unread.
            totalUnreadNotificationNumber = notificationList.filter { it.is_read != true }.size
        }
    }

    internal fun getConnectedVpnDownUpStats() {
        viewModelScope.launch {
            // collect keeps running until viewModelScope is cancelled. Every call starts one more
            // collector.
            theVpnStatus.getDownUpStats().collect {
                // Stats that arrive while the state is not Connected are dropped, so the last
                // connected totals stay in the state.
                if (viewModelState.value.connectState == ConnectionState.Connected) {
                    viewModelState.update { state ->
                        state.copy(
                            totalDownload = it.totalDownload,
                            totalUpload = it.totalUpload,
                            downloadSpeed = it.downloadSpeed,
                            uploadSpeed = it.uploadSpeed
                        )
                    }
                }
            }
        }
    }

    /**
     * _delay is in milliseconds. With null the lookup starts at once.
     */
    internal fun whatIsMyIp(_delay: Long? = null) {
        viewModelScope.launch {
            if (_delay != null) {
                delay(_delay)
            }
            updateWhatIsMyIp()
        }
    }

    private fun updateServerListTab() {
        serverListTabs.clear()
        // With no favourites the "Favourite" tab is left out. The category is reset to "All" so
        // the list filter does not stay on an empty favourites view.
        if (favouriteServerIDList.isNotEmpty()) {
            serverListTabs.add(Pair("Favourite", Icons.Filled.StarOutline))
            serverListTabs.add(Pair("All", Icons.Outlined.ViewComfyAlt))
        } else {
            serverListSelectedCategory = "All"
            serverListTabs.add(Pair("All", Icons.Outlined.ViewComfyAlt))
        }
        // A null sign-up response counts as userType 0, so the "Free" tab is not shown.
        val userType: Int = signUpResponseData?.userType ?: 0
        if (userType == 3) {
            serverListTabs.add(Pair("Free", Icons.Outlined.SmartDisplay))
        }
        serverListTabs.add(Pair("Streaming", Icons.Outlined.SmartDisplay))
        serverListTabs.add(Pair("Gaming", Icons.Outlined.SportsEsports))
    }

    fun getFilteredVpnServerList(searchString: String?): List<SignUpResponseServerCategory> {
        val returnList: MutableList<SignUpResponseServerCategory> = ArrayList()
        val newList: MutableMap<String, MutableList<ServerInformation>> = HashMap()

        // Sorting by priority first keeps each country's server list in priority order. A null
        // priority sorts before any number. Null entries are skipped.
        signUpResponseData?.servers?.sortedBy { it?.priority }?.forEach { server: ServerInformation? ->
            if (server == null) return@forEach

            // A search keeps a server whose country name or server name contains the text,
            // ignoring case. A null or empty search keeps every server.
            if (!searchString.isNullOrEmpty()) {
                if (server.countryName?.lowercase(Locale.ROOT)
                        ?.contains(searchString.lowercase(Locale.ROOT)) != true && server.serverName?.lowercase(Locale.ROOT)
                        ?.contains(searchString.lowercase(Locale.ROOT)) != true
                ) {
                    return@forEach
                }
            }

            // Protocols 1 and 6 stand in for each other, but only for servers with a non-empty
            // config. Any other mismatch drops the server. A selected protocol of 0 turns the
            // protocol filter off.
            if (serverListSelectedProtocol != 0 && server.type != serverListSelectedProtocol) {
                if (serverListSelectedProtocol == 6 || serverListSelectedProtocol == 1) {
                    if (server.type == 6 || server.type == 1) {
                        if ((server.config ?: "").isEmpty()) {
                            return@forEach
                        }
                    } else {
                        return@forEach
                    }
                } else {
                    return@forEach
                }
            }
            // "All" and any other category name add no filter here.
            when (serverListSelectedCategory) {
                "Favourite" -> {
                    if (!favouriteServerIDList.contains(server.ipId)) {
                        return@forEach
                    }
                }

                "Gaming" -> {
                    if ((server.isGaming ?: 0) != 1) {
                        return@forEach
                    }
                }

                "Streaming" -> {
                    if ((server.isOnlineStream ?: 0) != 1) {
                        return@forEach
                    }
                }

                "Free" -> {
                    if ((server.isFree ?: 0) != 1) {
                        return@forEach
                    }
                }
            }

            // Servers are grouped by country name, and a null name falls into the "" group. Every
            // group gets at least one server, so the first() calls below cannot fail.
            if (!newList.containsKey(server.countryName ?: "")) {
                newList[server.countryName ?: ""] = ArrayList()
            }

            newList[server.countryName ?: ""]?.add(server)
        }

        // HashMap gives no fixed order, so the countries come back in no set order even though
        // each group is sorted.
        for (singleObject: MutableMap.MutableEntry<String, MutableList<ServerInformation>> in newList.entries) {
            // Ignore specific country names
            when (singleObject.key) {
                "High Speed Server", "Gaming Server", "Streaming Server", "Ad Blocker Server" -> continue
                else -> {
                    // The country's short code and priority come from its first server, which is
                    // the one with the lowest priority. A null priority becomes 1.
                    returnList.add(
                        SignUpResponseServerCategory(
                            singleObject.key, singleObject.value.first().countryShortCode ?: "",
                            singleObject.value.first().priority ?: 1, singleObject.value
                        )
                    )
                }
            }
        }

        return returnList
    }

    internal fun createPrimarySettings(signupResponse: SignUpResponseData?) {
        // Passing null applies no search, but the current protocol and category selections still
        // filter this list.
        var trackingList = getFilteredVpnServerList(null)
        Log.i(
            TAG,
            "trackingList getFilteredVpnServerList ${trackingList.size} Dashboard Protocol $dashboardDefaultProtocol"
        )

        var tracking = false
        var appSetting: ApplicationSettings = ApplicationSettings()

        // The first server in list order whose type equals dashboardDefaultProtocol is chosen. If
        // none matches, the ApplicationSettings() default is sent unchanged.
        for (serverInformation in trackingList) {
            Log.i(TAG, "trackingList Server Count : ${serverInformation.server_list.size}")
            // Once a server is chosen, this stops the outer loop, and the !tracking check skips
            // the rest of the inner loop.
            if (tracking) break
            for (server in serverInformation.server_list) {
                if (!tracking) {
                    val userType: Int = signupResponse?.userType ?: 0
                    val isUserExpired: Boolean = signupResponse?.userInfo?.isUserExpired ?: false
                    // A userType of 3 or an expired user may only be given servers whose isFree is
                    // 1.
                    if (userType == 3 || isUserExpired) {
                        if ((server.isFree ?: 0) != 1) {
                            continue
                        }
                    }
                    Log.i(TAG, "Server Type: ${server.type}, Protocol: $dashboardDefaultProtocol")
                    if (server.type != null && dashboardDefaultProtocol == server.type) {
                        Log.i(TAG, "Selected Server Name: ${server.serverName}")
                        Log.i(TAG, "Selected Server Country Name: ${server.countryName}")
                        Log.i(TAG, "Selected Server Ip: ${server.ip}")
                        Log.i(TAG, "Selected Server IpId: ${server.ipId}")
                        Log.i(TAG, "Selected Server vpnServerId: ${server.vpnServerId}")

                        // Create a new settings
                        val splitTunnelSettings = applicationSettings.splitTunnelSettings
                        // Split tunnel settings already present are kept. Otherwise the default is
                        // ALL_UNDER_VPN.
                        appSetting = if (splitTunnelSettings != null) {
                            ApplicationSettings(
                                server, splitTunnelSettings
                            )
                        } else {
                            ApplicationSettings(
                                server, SplitTunnelConfigs(
                                    SplitTunnelStatus.ALL_UNDER_VPN
                                )
                            )
                        }

                        tracking = true
                    }
                }
            }
        }

        // Update the application setting
        theVpnStatus.updateApplicationSettings(appSetting)
    }
}

const val GOOGLE_SERVER_CLIENT_ID = "YOUR_GOOGLE_SERVER_CLIENT_ID"
