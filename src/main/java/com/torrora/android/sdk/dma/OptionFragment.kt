/*
 * Shows a list of OptionItem entries in a ListView through OptionAdapter. newInstance stores the
 * list as a parcelable array under "data_list" in the arguments, and onCreate reads it back.
 * onCreateView builds the adapter only when both the host activity and the list exist. refreshList
 * just tells that adapter to redraw.
 */
package com.torrora.android.sdk.dma

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.torrora.android.sdk.R
import com.gamesdk.login.OptionItem
import java.util.ArrayList

class OptionFragment : Fragment() {

    private var adapter: OptionAdapter? = null
    private var options: ArrayList<OptionItem>? = null
    /**
     * Does nothing until onCreateView has built the adapter, and never when the arguments held no
     * list.
     */
    fun refreshList() {
        adapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading from arguments rather than a constructor lets the list come back when the system
        // recreates the fragment.
        arguments?.let {
            options = it.getParcelableArrayList("data_list")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.hw_dma_fragment_option, container, false)
        val listView = view.findViewById<ListView>(R.id.lv_option)
        // Without a host or a list the ListView gets no adapter and shows nothing.
        activity?.let { host ->
            options?.let { list ->
                adapter = OptionAdapter(host, list)
                listView.setAdapter(adapter)
            }
        }
        return view
    }

    companion object {
        fun newInstance(data: ArrayList<OptionItem>?): OptionFragment {
            val fragment = OptionFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("data_list", data)
            fragment.arguments = bundle
            return fragment
        }
    }

}
