/*
 * Shows the options as two fixed horizontal rows inflated from a layout. The first half, rounded
 * up, goes on top and the rest goes below. setOptions builds new adapters on every call and keeps
 * references to them. There is no timer and no touch listener, so the rows scroll only by the
 * user's hand.
 */
package com.quasarix.ai.ui.onboard.custom

import adapters.OptionAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quasarix.ai.R
import com.quasarix.ai.data.remote.model.response.onboarding.Option

class HorizontalResultListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val topRecycler: RecyclerView
    private val bottomRecycler: RecyclerView
    private var topAdapter: OptionAdapter? = null
    private var bottomAdapter: OptionAdapter? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.layout_horizontal_list, this, true)

        topRecycler = findViewById(R.id.recyclerTop)
        bottomRecycler = findViewById(R.id.recyclerBottom)

        topRecycler.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        bottomRecycler.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    fun setOptions(options: List<Option>) {
        // Example: 7 options give half 4, so the top row gets indices 0 to 3 and the bottom row 4
        // to 6. A single option leaves the bottom row empty.
        val half = (options.size + 1) / 2
        val topItems = options.take(half)
        val bottomItems = options.drop(half)

        topAdapter = OptionAdapter(topItems, isTop = true)
        bottomAdapter = OptionAdapter(bottomItems, isTop = false)

        topRecycler.adapter = topAdapter
        bottomRecycler.adapter = bottomAdapter
    }
}
