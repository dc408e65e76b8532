/*
 * Holds the parsed expiry date and the moment access ends.
 */
package com.braratec.secure.vpn.ui.util

import java.util.Date

internal class ParsedExpiry(val stated: Date, val accessEndsAt: Date)
