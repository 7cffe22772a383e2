/*
 * Splits the options into two horizontal rows that move in opposite directions. setData builds the
 * adapters and starts a main-thread loop. Every 32 ms the loop scrolls the top row by 8 px times
 * direction and the bottom row by the negated amount, then checks the edges. Reaching an edge
 * schedules a direction flip 350 ms later. startScrolling and stopScrolling use the running flag
 * so that only one loop is ever posted.
 */
package com.quasarix.ai.ui.onboard.custom

import adapters.OptionAdapter
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quasarix.ai.R
import com.quasarix.ai.data.remote.model.response.onboarding.Option

class DoublePingPongScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val topRecycler: AutoPingPongRecyclerView
    private val bottomRecycler: AutoPingPongRecyclerView
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Blocks a second post of the runnable. Two posts would run two loops and double the scroll
     * speed.
     */
    private var running = false

    private var direction = 1
    private val scrollStep = 8
    private val intervalMs = 32L

    /**
     * True while a flip is queued. The rows keep moving the same way for those 350 ms and stay at
     * the edge, so without this flag every 32 ms tick would queue another flip.
     */
    private var pendingReverse = false

    private val scrollRunnable = object : Runnable {
        override fun run() {
            topRecycler.scrollBy(scrollStep * direction, 0)
            bottomRecycler.scrollBy(scrollStep * -direction, 0)

            reverseAtEdges()

            handler.postDelayed(this, intervalMs)
        }
    }

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.layout_double_scroll, this, true)

        topRecycler = findViewById(R.id.recyclerTop)
        bottomRecycler = findViewById(R.id.recyclerBottom)

        topRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        bottomRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        // disable manual scroll of both
        topRecycler.setOnTouchListener { _, _ -> true }
        bottomRecycler.setOnTouchListener { _, _ -> true }
    }

    fun startScrolling() {
        if (running) return
        running = true
        handler.post(scrollRunnable)
    }

    fun stopScrolling() {
        running = false
        handler.removeCallbacks(scrollRunnable)
    }

    private fun reverseAtEdges() {
        val lmTop = topRecycler.layoutManager as? LinearLayoutManager ?: return
        val lmBottom = bottomRecycler.layoutManager as? LinearLayoutManager ?: return

        val topCount = topRecycler.adapter?.itemCount ?: return
        val bottomCount = bottomRecycler.adapter?.itemCount ?: return

        val firstTop = lmTop.findFirstVisibleItemPosition()
        val lastTop = lmTop.findLastVisibleItemPosition()

        val firstBottom = lmBottom.findFirstVisibleItemPosition()
        val lastBottom = lmBottom.findLastVisibleItemPosition()

        // If any RecyclerView reaches the edge it moves towards -> reverse
        val shouldReverse = if (direction > 0) {
            lastTop >= topCount - 1 || firstBottom <= 0
        } else {
            firstTop <= 0 || lastBottom >= bottomCount - 1
        }

        // Example: a tick at an edge queues one flip. About ten more ticks in the next 350 ms see
        // pendingReverse and skip. Then direction goes from 1 to -1.
        if (shouldReverse && !pendingReverse) {
            pendingReverse = true

            handler.postDelayed({
                direction *= -1          // Flip direction
                pendingReverse = false
            }, 350) // <-- Delay before scrolling opposite direction (in ms)
        }
    }


    fun setData(options: List<Option>) {
        // The top row gets the extra item when the count is odd: 5 options give half 3, so the top
        // row gets 3 and the bottom row 2. An empty list gives two empty rows.
        val half = (options.size + 1) / 2
        val topItems = options.take(half)
        val bottomItems = options.drop(half)

        topRecycler.adapter = OptionAdapter(topItems, isTop = true)
        bottomRecycler.adapter = OptionAdapter(bottomItems, isTop = false)

        // start positions
        topRecycler.post { topRecycler.scrollToPosition(topItems.size - 1) }

        // Returns early if the loop is already running, so calling setData again only swaps the
        // data.
        startScrolling()
    }
}
