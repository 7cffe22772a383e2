/*
 * Base for flow operators that wrap an upstream flow and may run it through a channel. When no
 * buffer was requested, collect avoids the channel. If the merged context equals the collector's
 * context, it calls flowCollect directly. If only elements other than the interceptor differ, it
 * switches context without dispatching. Otherwise it falls back to ChannelFlow's channel-based
 * collection, where produceImpl runs flowCollect into the producer scope through SendingCollector.
 */
package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.newCoroutineContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

internal abstract class ChannelFlowOperator<S, T>(
    @JvmField val flow: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    override suspend fun collect(collector: FlowCollector<T>) {
        // Without a channel, collect directly when the context allows it
        if (capacity == Channel.OPTIONAL_CHANNEL) {
            val collectContext = coroutineContext
            val newContext = collectContext.newCoroutineContext(context)
            if (newContext == collectContext) {
                return flowCollect(collector)
            } else if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
                return collectWithContextUndispatched(collector, newContext)
            }
        }
        super.collect(collector)
    }

    protected abstract suspend fun flowCollect(collector: FlowCollector<T>)

    protected override suspend fun produceImpl(scope: ProducerScope<T>) {
        flowCollect(SendingCollector(scope))
    }
    
    // shenanigans to call the actual collection in a new coroutine context
    private suspend fun collectWithContextUndispatched(collector: FlowCollector<T>, newContext: CoroutineContext) {
        // The wrapper switches back to the caller's context around each emission. Downstream code
        // sees its own context while the upstream runs in newContext.
        val originalContextCollector = collector.withUndispatchedContextCollector(coroutineContext)
        return withContextUndispatched(newContext, originalContextCollector) {
            flowCollect(it)
        }
    }

    override fun toString(): String = "$flow -> ${super.toString()}"
}
