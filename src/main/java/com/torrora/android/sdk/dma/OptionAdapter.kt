/*
 * Adapter that binds each OptionItem's title, description and optional extra text to a checkbox
 * row. Every row's box reads and writes the one shared selection in DMAOptionUI2ConfigActivity, 1
 * ticked and 0 not.
 */
package com.torrora.android.sdk.dma

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView
import com.gamesdk.login.OptionItem
import com.torrora.android.sdk.R

/**
 * Rows of the DMA consent lists. Each row's box shows the pending choice of
 * DMAOptionUI2ConfigActivity and changes it; Save there applies it.
 */
class OptionAdapter(private val context: Context, private val items: List<OptionItem>) : BaseAdapter() {

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): OptionItem = items[position]

    override fun getItemId(position: Int): Long = items[position].id.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses a recycled row when the list offers one, so every field below must be set again.
        val view = convertView ?: View.inflate(context, R.layout.hw_dma_item_option, null)
        val item = items[position]
        view.findViewById<TextView>(R.id.tv_option_title).text = item.title
        view.findViewById<TextView>(R.id.tv_option_desc).text = item.description
        val extra = view.findViewById<TextView>(R.id.tv_option_extra)
        extra.text = item.extraText
        // Null or empty extra text hides the line entirely instead of leaving a blank gap.
        extra.visibility = if (item.extraText.isNullOrEmpty()) View.GONE else View.VISIBLE
        val box = view.findViewById<CheckBox>(R.id.cb_option)
        // Detached first: setting isChecked on a recycled box would otherwise fire the previous
        // row's listener and overwrite the shared selection.
        box.setOnCheckedChangeListener(null)
        box.isChecked = DMAOptionUI2ConfigActivity.getSelectedOption() == 1
        box.setOnCheckedChangeListener { _, checked ->
            DMAOptionUI2ConfigActivity.setSelectedOption(if (checked) 1 else 0)
        }
        return view
    }
}
