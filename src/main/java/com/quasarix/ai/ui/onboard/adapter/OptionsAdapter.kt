/*
 * Binds a fixed list of onboarding options to rows inflated from item_onboarding_option. Each row
 * gets the option's title, subtitle and Glide-loaded thumbnail, plus a click listener that calls
 * the nullable callback. The listener reads onClick at tap time, so release() silences every row
 * already bound without rebinding. The list itself is never changed after construction.
 */
package com.quasarix.ai.ui.onboard.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quasarix.ai.R
import com.quasarix.ai.data.remote.model.response.onboarding.Option

/** A step's options as a list of rows; a tap hands the option on until release() drops the listener. */
class OptionsAdapter(
    private val options: List<Option>,
    private var onClick: ((Option) -> Unit)?,
) : RecyclerView.Adapter<OptionsAdapter.ViewHolder>() {

    fun release() {
        onClick = null
    }

    override fun getItemCount() = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_onboarding_option, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val option = options[position]
        holder.title.text = option.title
        holder.subtitle.text = option.subtitle
        Glide.with(holder.image).load(option.thumbnailUrl).into(holder.image)
        // The lambda captures the option bound to this position and reads onClick only when
        // tapped. A row that is recycled for another position gets a new listener, and taps after
        // release() do nothing.
        holder.itemView.setOnClickListener { onClick?.invoke(option) }
    }

    /**
     * The three child views are looked up once per inflated row, so each bind reuses them instead
     * of searching again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.optionImage)
        val title: TextView = view.findViewById(R.id.optionTitle)
        val subtitle: TextView = view.findViewById(R.id.optionSubtitle)
    }
}
