/*
 * Marks a destination spec whose navigation arguments have the type T.
 */
package com.braratec.secure.vpn.ui.screens.destinations

import com.ramcosta.composedestinations.spec.DestinationSpec

interface TypedDestination<T> : DestinationSpec<T>
