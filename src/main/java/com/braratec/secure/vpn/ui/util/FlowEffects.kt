/*
 * Runs block on each value the flow emits, on the given context, while the composable stays in
 * composition.
 */
package com.braratec.secure.vpn.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Composable
fun <T> Flow<T>.collectAsEffect(
    context: CoroutineContext = EmptyCoroutineContext,
    block: (T) -> Unit
) {
    // Keyed on Unit, so collection starts once and is not restarted on recomposition.
    LaunchedEffect(Unit) {
        this@collectAsEffect
            .onEach(block)
            .flowOn(context)
            .launchIn(this)
    }
}
