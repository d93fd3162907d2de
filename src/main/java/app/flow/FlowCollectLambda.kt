package app.flow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Suspend-лямбда, запускаемая в корутине: собирает поток в заданный приёмник
class FlowCollectLambda<T>(private val flow: Flow<T>, private val consumer: FlowCollector<T>) {
    /**
     * The scope argument is unused; collect suspends until the flow completes and rethrows its
     * errors.
     */
    @Suppress("UNUSED_PARAMETER")
    suspend operator fun invoke(scope: CoroutineScope) = flow.collect(consumer)
}
