/*
 * Keeps the generic List<LastConnectedServerInfo> type at runtime for Gson's list decoding.
 */
package com.braratec.secure.vpn.data.persistent

import com.google.gson.reflect.TypeToken
import com.braratec.secure.vpn.data.models.LastConnectedServerInfo

class AppDataStoreLastConnectedServerListTypeToken : TypeToken<List<LastConnectedServerInfo>>()
