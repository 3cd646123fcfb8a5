/*
 * Binds a list of channels to RecyclerView rows that show a name and logo, and reports taps back
 * as a row position. Submit replaces the whole list. The position passed to onClick indexes into
 * whatever list the caller holds, so the caller and the adapter must hold the same list.
 */
package com.jaldafen.iptvg

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jaldafen.iptvg.databinding.RowChannelBinding

class ChannelAdapter(
    private var items: List<Channel>,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<ChannelAdapter.VH>() {

    /**
     * Redraws every row, since no diffing is done.
     */
    fun submit(list: List<Channel>) {
        items = list
        notifyDataSetChanged()
    }

    class VH(val binding: RowChannelBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(RowChannelBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val ch = items[position]
        holder.binding.name.text = ch.name
        Glide.with(holder.binding.logo)
            .load(ch.logo)
            .into(holder.binding.logo)

        holder.binding.root.setOnClickListener { onClick(position) }

        // TV D-pad ok
        holder.binding.root.isFocusable = true
        holder.binding.root.isFocusableInTouchMode = true
    }

    override fun getItemCount(): Int = items.size
}
