/*
 * Turns a flow of back stack entries into a flow of destinations: each entry's route is resolved,
 * and it is passed on only when that route is a destination.
 */
package com.ramcosta.composedestinations.utils

import androidx.navigation.NavBackStackEntry
import com.ramcosta.composedestinations.spec.DestinationSpec
import com.ramcosta.composedestinations.spec.NavGraphSpec
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] which maps any incoming [NavBackStackEntry]s into [DestinationSpec]s.
 */
internal class BackStackEntryDestinationCollector<T>(
    private val collector: FlowCollector<DestinationSpec<*>>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast assumes every emitted value is a NavBackStackEntry. Graph routes are dropped,
        // so the downstream collector only ever sees destinations.
        when (val route = (value as NavBackStackEntry).route()) {
            is DestinationSpec<*> -> collector.emit(route)
            is NavGraphSpec -> { } // no-op
        }
    }
}
