package com.payu.ui.model.adapters

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.SdkUiInitializer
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

    interface OnBankAdapterListener {
        fun emiSelected(paymentOption: PaymentOption?)
        fun itemSelected(paymentOption: PaymentOption, openEligibilityPopUp: Boolean)
        fun itemUnSelected()
        fun openBottomSheetOnValidation(showNumberPopUp: Boolean, triggerSILogic: Boolean)
        fun showError(visible: Boolean, text: String?)
    }

    var selectedOption: PaymentOption? = null

    override fun label(item: PaymentOption) = item.bankName

    override fun onItemClick(item: PaymentOption) {
        if (paymentType == PaymentType.EMI) {
            listener.emiSelected(item)
        } else {
            selectedOption = item
            listener.itemSelected(item, false)
        }
    }

    override fun onFiltered(noResults: Boolean, query: String?) = listener.showError(noResults, query)

    fun resetSelection() {
        selectedOption = null
    }

    fun makePayment() {
        selectedOption?.let { SdkUiInitializer.apiLayer?.makePayment(it) }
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

    override fun label(item: OfferInfo) = item.title.orEmpty()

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

    override fun label(item: PaymentOption) = viewModel?.tenureLabel(item) ?: item.bankName

    override fun onItemClick(item: PaymentOption) {
        viewModel?.selectTenure(item)
    }

    fun setList(list: ArrayList<PaymentOption>?) {
        items = list ?: ArrayList()
        notifyDataSetChanged()
    }
}
