/*
 * Three TextListAdapter subclasses over PaymentMode lists, each labelling a row by the mode's
 * name. The other-options and quick-options adapters send a tap straight to
 * EmiSharedViewModel.onPaymentModeClicked. The recommended adapter hands a tap to a listener that
 * is registered after construction. Only the quick-options adapter shows an action.
 */
package com.payu.ui.model.adapters

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.ui.R
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.view.fragments.RecommendedOptionClickListener
import com.payu.ui.viewmodel.EmiSharedViewModel

/** The checkout screen's other payment modes; a tap opens the mode. */
class OtherPaymentOptionsAdapter(
    private val context: Context?,
    private val viewModel: EmiSharedViewModel,
    list: ArrayList<PaymentMode>,
    private val fragmentManager: FragmentManager
) : TextListAdapter<PaymentMode>(list) {
    override fun label(item: PaymentMode) = item.name

    override fun onItemClick(item: PaymentMode) {
        // The analytics event is logged only when a context was given, but the tap is handled
        // either way.
        context?.let { AnalyticsUtils.logCheckoutL1CTAClickEvent(it, element = item.name, location = "Other Options", isVouchersApplied = false) }
        viewModel.onPaymentModeClicked(item)
    }
}

/** The saved (quick) options; a saved card row also offers "Manage cards". */
class QuickOptionsAdapter(
    private val activity: FragmentActivity,
    private val viewModel: EmiSharedViewModel,
    list: ArrayList<PaymentMode>
) : TextListAdapter<PaymentMode>(list) {
    override fun label(item: PaymentMode) = item.name

    /**
     * Only a card mode whose first option is a saved card gets the action. Returning null hides
     * the action view for every other row.
     */
    override fun action(item: PaymentMode) =
        if (item.type == PaymentType.CARD && item.optionDetail.firstOrNull() is SavedCardOption) activity.getString(R.string.payu_manage_cards) else null

    override fun onItemClick(item: PaymentMode) = viewModel.onPaymentModeClicked(item)

    override fun onActionClick(item: PaymentMode) = viewModel.onManageCardsClicked()
}

/** The options recommended for this merchant; a tap goes to the screen's listener. */
class RecommendedOptionAdapter(
    private val context: Context?,
    private val viewModel: EmiSharedViewModel,
    list: ArrayList<PaymentMode>
) : TextListAdapter<PaymentMode>(list) {
    /**
     * Until setOnItemClickListener is called, taps on recommended options do nothing.
     */
    private var listener: RecommendedOptionClickListener? = null

    fun setOnItemClickListener(listener: RecommendedOptionClickListener) {
        this.listener = listener
    }

    override fun label(item: PaymentMode) = item.name

    override fun onItemClick(item: PaymentMode) {
        listener?.onItemClick(item)
    }
}
