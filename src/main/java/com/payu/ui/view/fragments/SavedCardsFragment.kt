/*
 * Reads its cards, the hide-add-card flag and its source from the arguments in onCreate, before
 * onCreateView uses them. onCreateView inflates the list, hides "add card" if asked, and fills a
 * RecyclerView through QuickOptionsAdapter bound to the activity's EmiSharedViewModel. It then
 * registers a SavedCardLayoutListener on the cards layout; onLayoutMeasured removes whichever
 * listener layoutListener holds.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentMode
import com.payu.ui.R
import com.payu.ui.model.adapters.QuickOptionsAdapter
import com.payu.ui.viewmodel.EmiSharedViewModel
import com.payu.ui.viewmodel.SavedCardsViewModel

/** The saved cards ("Manage cards"): lists the cards it is given, with or without "add card". */
class SavedCardsFragment : Fragment() {
    @JvmField
    var layoutListener: SavedCardLayoutListener? = null
    @JvmField
    var hideAddCard = false
    @JvmField
    var viewModel: SavedCardsViewModel? = null
    @JvmField
    var savedCardsLayout: RelativeLayout? = null
    @JvmField
    var savedCardsHeight: Int? = 0
    var savedCards: ArrayList<PaymentMode>? = null
    var initiatedFrom: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Missing keys leave savedCards and initiatedFrom null and hideAddCard false.
            savedCards = it.getParcelableArrayList("PayUSavedCards")
            hideAddCard = it.getBoolean("should_hide_add_card")
            initiatedFrom = it.getString("initiated_from")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.ui_saved_cards, container, false)
        // Scoped to this fragment, unlike the EmiSharedViewModel given to the adapter, which is
        // shared with the activity.
        viewModel = ViewModelProvider(this)[SavedCardsViewModel::class.java]
        savedCardsLayout = view.findViewById(R.id.rlSavedCards)
        view.findViewById<View>(R.id.tvAddCard)?.visibility = if (hideAddCard) View.GONE else View.VISIBLE
        view.findViewById<RecyclerView>(R.id.rvSavedCards)?.let {
            it.layoutManager = LinearLayoutManager(context)
            // A null card list becomes an empty one, so the adapter gets no items rather than
            // null.
            it.adapter = QuickOptionsAdapter(requireActivity(), ViewModelProvider(requireActivity())[EmiSharedViewModel::class.java], savedCards ?: ArrayList())
        }
        savedCardsLayout?.viewTreeObserver?.addOnGlobalLayoutListener(SavedCardLayoutListener(this))
        return view
    }

    fun onLayoutMeasured() {
        // Does nothing while layoutListener is null.
        layoutListener?.let { savedCardsLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
    }
}
