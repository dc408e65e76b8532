/*
 * Marks argument-free destinations: Unit-typed destinations that are also direction specs.
 */
package com.braratec.secure.vpn.ui.screens.destinations

import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

interface DirectionDestination : TypedDestination<Unit>, DirectionDestinationSpec {
}
