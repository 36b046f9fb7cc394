/*
 * A generic RecyclerView adapter in which subclasses supply each item's label and optional action
 * and react to clicks. The shown list is items, while filtering always searches allItems, the
 * constructor list. Each filter result replaces items, and onFiltered then reports whether a
 * non-empty query found nothing.
 */
package com.payu.ui.model.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.ui.R

/**
 * The checkout's lists: one row a item, its label and an optional action; filtering keeps the
 * items whose label holds the query.
 */
abstract class TextListAdapter<T>(private val allItems: List<T>) : RecyclerView.Adapter<TextListAdapter.Holder>(), Filterable {

    /**
     * Both views must exist in ui_option_item. Otherwise the non-null fields fail when the holder
     * is built.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvOptionName)
        val action: TextView = view.findViewById(R.id.tvOptionAction)
    }

    /**
     * Starts as the constructor list, and is replaced by each filter result or by a subclass.
     */
    var items: List<T> = allItems

    abstract fun label(item: T): String
    open fun action(item: T): String? = null
    open fun onItemClick(item: T) {}
    open fun onActionClick(item: T) {}
    open fun onFiltered(noResults: Boolean, query: String?) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.ui_option_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.name.text = label(item)
        val action = action(item)
        // A null action hides the action view, so the row shows the label alone.
        holder.action.visibility = if (action == null) View.GONE else View.VISIBLE
        holder.action.text = action
        // Listeners are set again on every bind, so a recycled row acts on its current item.
        holder.itemView.setOnClickListener { onItemClick(item) }
        holder.action.setOnClickListener { onActionClick(item) }
    }

    override fun getFilter() = object : Filter() {
        override fun performFiltering(query: CharSequence?) = FilterResults().apply {
            // Uses a case-insensitive substring match, and a null or empty query keeps every item.
            // Example: "sb" keeps "SBI" and "Axis SBI".
            values = allItems.filter { label(it).contains(query ?: "", ignoreCase = true) }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(query: CharSequence?, results: FilterResults) {
            items = results.values as List<T>
            notifyDataSetChanged()
            // Example: "xyz" with no matches gives noResults true. Clearing the query gives false
            // even when the list is empty.
            onFiltered(items.isEmpty() && !query.isNullOrEmpty(), query?.toString())
        }
    }
}
