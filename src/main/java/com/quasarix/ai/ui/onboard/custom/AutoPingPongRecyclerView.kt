/*
 * A horizontal RecyclerView whose runnable, each time it runs, passes 16 times the current
 * direction to scrollBy, re-checks the edges and reposts itself after 32 ms. A touch listener consumes
 * every event, so dragging does nothing.
 */
package com.quasarix.ai.ui.onboard.custom

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class AutoPingPongRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Sign applied to scrollStep. It is 1 or -1 and is only changed by reverseAtEdges.
     */
    private var direction = 1
    private val scrollStep = 16
    private val intervalMs = 32L

    private val scrollRunnable = object : Runnable {
        override fun run() {
            scrollBy(scrollStep * direction, 0)
            reverseAtEdges()
            handler.postDelayed(this, intervalMs)
        }
    }

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)

        // Disable manual touch scroll
        setOnTouchListener { _, _ -> true }
    }


    private fun reverseAtEdges() {
        val lm = layoutManager as? LinearLayoutManager ?: return
        val first = lm.findFirstVisibleItemPosition()
        val last = lm.findLastVisibleItemPosition()
        val count = adapter?.itemCount ?: return

        // With 10 items, last at 9 sets -1. The next check runs after it and wins, so when first
        // is also 0, direction stays 1. The same happens for 0 items, since last >= -1 and first
        // <= 0 both hold.
        if (last >= count - 1) direction = -1
        if (first <= 0) direction = 1
    }
}
