package com.braratec.secure.vpn.data.persistent

import com.google.gson.reflect.TypeToken

/**
 * The subclass keeps List<Int> at runtime despite erasure, so Gson knows the element type.
 */
class AppDataStoreFavouriteServerIdListByFlowTypeToken : TypeToken<List<Int>>()
