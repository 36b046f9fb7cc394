/*
 * Payment-screen adapters built on TextListAdapter. BankAdapter keeps at most one selected option,
 * and only that row shows the Pay action with the shared view model's amount. Selecting an option
 * passes its charges to the shared amount details and tells the listener. makePayment then pays
 * with that option, either through the e-mandate account form or directly through the API layer.
 * TopBankAdapter behaves the same, with an empty list in place of null, and marks its Pay action
 * with triggerSILogic true. The offer, wallet-offer and tenure adapters only label rows and
 * forward taps.
 */
package com.payu.ui.model.adapters

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.customViews.BankDownBottomSheetListener
import com.payu.ui.view.fragments.AddNetBankingDetailsFragment
import com.payu.ui.viewmodel.AddCardViewModel
import com.payu.ui.viewmodel.EmiSharedViewModel
import com.payu.ui.viewmodel.WalletViewModel

/** A list of banks, wallets or EMI options; the one tapped is selected and paid with. */
open class BankAdapter(
    private val activity: FragmentActivity,
    private val listener: OnBankAdapterListener,
    private val paymentType: PaymentType?,
    list: ArrayList<PaymentOption>,
    private val paymentState: PaymentState?
) : TextListAdapter<PaymentOption>(list) {

    /**
     * Callbacks to the hosting screen. For a bank-down row, the listener is also handed to the
     * sheet as a Fragment, or as null when it is not one.
     */
    interface OnBankAdapterListener {
        fun emiSelected(paymentOption: PaymentOption?)
        fun itemSelected(paymentOption: PaymentOption, openEligibilityPopUp: Boolean)
        fun itemUnSelected()
        fun openBottomSheetOnValidation(showNumberPopUp: Boolean, triggerSILogic: Boolean)
        fun showError(visible: Boolean, text: String?)
    }

    var selectedOption: PaymentOption? = null
    /**
     * Looked up on each use. ViewModelProvider returns the same activity-scoped instance each
     * time, so all rows share one amount.
     */
    private val sharedViewModel get() = ViewModelProvider(activity)[EmiSharedViewModel::class.java]

    override fun label(item: PaymentOption) = item.bankName

    /** The picked bank's row offers Pay with its amount. */
    override fun action(item: PaymentOption) =
        if (item === selectedOption) activity.getString(R.string.pay_amount, Utils.formatAmount(sharedViewModel.amountToPay?.toString())) else null

    /** EMI options go on to their banks or tenures; a bank that is down shows why; another tap picks or unpicks the bank. */
    override fun onItemClick(item: PaymentOption) {
        when {
            // This branch is checked first, so EMI lists pass on every tap, even for a down bank,
            // and never change the selection.
            paymentType == PaymentType.EMI -> listener.emiSelected(item)
            // A down bank cannot be picked. The sheet opens and the current selection stays as it
            // was.
            item.isBankDown -> RoundedCornerBottomSheet.newInstance(R.layout.payu_bank_down_bottom_sheet, BankDownBottomSheetListener(listener as? Fragment, item.bankName))
                .show(activity.supportFragmentManager, "BankDownBottomSheet")
            // Compared by identity, not equality: tapping the picked row again unpicks it.
            item === selectedOption -> {
                selectedOption = null
                listener.itemUnSelected()
            }
            else -> {
                selectedOption = item
                // The charges are passed before the listener is told of the pick.
                sharedViewModel.updateAmountDetails(additionalCharge = item.additionalCharge, gst = item.gst)
                listener.itemSelected(item, true)
            }
        }
        // Rebinds every row so the Pay action moves to the new pick or disappears. This also runs
        // after the EMI and bank-down branches.
        notifyDataSetChanged()
    }

    /**
     * The second argument is true only when this adapter is a TopBankAdapter.
     */
    override fun onActionClick(item: PaymentOption) = listener.openBottomSheetOnValidation(false, this is TopBankAdapter)

    /**
     * noResults is true only when a non-empty query matched nothing.
     */
    override fun onFiltered(noResults: Boolean, query: String?) = listener.showError(noResults, query)

    /**
     * Clears the pick without calling itemUnSelected, unlike a second tap on the picked row.
     */
    fun resetSelection() {
        selectedOption = null
        notifyDataSetChanged()
    }

    /** Pays with the picked bank; with standing instructions (e-mandate) the account form comes first. */
    fun makePayment() {
        // Without a picked option, nothing happens.
        val option = selectedOption ?: return
        if (Utils.isEnachPayment(option.paymentType)) {
            // The form receives the option as a parcelable payment model under "paymentModel",
            // built with a new PaymentFlowState.
            sharedViewModel.showFragment(AddNetBankingDetailsFragment().apply {
                arguments = Bundle().apply { putParcelable("paymentModel", Utils.getPaymentModel(option, PaymentFlowState())) }
            }, "AddNetBankingDetailsFragment")
        } else {
            // Nothing happens when SdkUiInitializer holds no API layer.
            SdkUiInitializer.apiLayer?.makePayment(option)
        }
    }
}

/** The top banks, shown as a grid above the full list. */
class TopBankAdapter(
    activity: FragmentActivity,
    listener: OnBankAdapterListener,
    paymentType: PaymentType?,
    list: ArrayList<PaymentOption>?,
    paymentState: PaymentState?,
    private val fragmentManager: FragmentManager
) : BankAdapter(activity, listener, paymentType, list ?: ArrayList(), paymentState)

/** The merchant's offers to choose from. */
class OfferDetailsAdapter(
    private val activity: FragmentActivity?,
    private val listener: OnOfferDetailsListener,
    list: ArrayList<OfferInfo>,
    private val viewModel: EmiSharedViewModel?
) : TextListAdapter<OfferInfo>(list) {

    interface OnOfferDetailsListener {
        fun showError(visible: Boolean, text: String?)
    }

    /**
     * A null title shows and filters as empty, so only an empty query matches it.
     */
    override fun label(item: OfferInfo) = item.title.orEmpty()

    /** The offer picked applies, and the list closes. */
    override fun onItemClick(item: OfferInfo) {
        viewModel?.onOfferSelected(item)
        // Closes the list after the pick has been handed to the view model.
        activity?.supportFragmentManager?.popBackStack()
    }

    override fun onFiltered(noResults: Boolean, query: String?) = listener.showError(noResults, query)
}

/** The offers a wallet has, in a row. */
class HorizontalAdapter(list: ArrayList<String>, private val viewModel: WalletViewModel) : TextListAdapter<String>(list) {
    override fun label(item: String) = item
}

/** The EMI tenures of the card entered. */
class EmiTenuresAdapter(
    private val context: Context?,
    list: ArrayList<PaymentOption>?,
    private val viewModel: AddCardViewModel?
) : TextListAdapter<PaymentOption>(list ?: ArrayList()) {

    /**
     * Without a view model, the bank name is used as the label.
     */
    override fun label(item: PaymentOption) = viewModel?.tenureLabel(item) ?: item.bankName

    override fun onItemClick(item: PaymentOption) {
        viewModel?.selectTenure(item)
    }

    fun setList(list: ArrayList<PaymentOption>?) {
        // Only the shown items change. Filtering still searches the list given at construction.
        items = list ?: ArrayList()
        notifyDataSetChanged()
    }
}
