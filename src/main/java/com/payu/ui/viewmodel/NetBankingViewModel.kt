/*
 * Builds the list screen's state from an argument map holding the option list, payment type and
 * payment state, or an offer list instead. When an offer list is present the screen runs in offer
 * mode and leaves its option list unset. Otherwise the options are posted for display. Search
 * queries reach observers through one filter value.
 */
package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType

/** State of the bank/wallet/EMI list screen, or of its offer-list mode. */
class NetBankingViewModel(application: Application, data: Map<String, Any?>) : AndroidViewModel(application) {

    /**
     * The cast checks only that the value is an ArrayList, not its element type; a missing key
     * gives null.
     */
    @Suppress("UNCHECKED_CAST")
    val allPaymentOptions = data["allBanksList"] as ArrayList<PaymentOption>?
    val paymentType = data["paymentType"] as PaymentType?
    val paymentState = data["paymentState"] as PaymentState?
    val isL3 = paymentState != null && paymentState != PaymentState.Default

    /**
     * Of the observed fields below, only offersData, intentAppsList and searchFilter are written
     * in this class.
     */
    val searchText = MutableLiveData<String?>()
    val searchWidth = MutableLiveData<Int>()
    val intentAppsList = MutableLiveData<ArrayList<PaymentOption>?>()
    val hideKeyboardRequested = MutableLiveData<Boolean>()
    val searchIconVisible = MutableLiveData<Boolean>()
    val bankSelectionReset = MutableLiveData<Boolean>()
    val isSearchCloseVisible = MutableLiveData<Boolean>()
    val allBanksTitleVisible = MutableLiveData<Boolean>()
    val searchFocusRequested = MutableLiveData<Boolean>()
    val upiAvailable = MutableLiveData<Boolean>()
    val tezomniAvailable = MutableLiveData<Boolean>()
    val upiOfferAvailable = MutableLiveData<Boolean>()
    val searchFilter = MutableLiveData<String?>()
    val allBanksTitle = MutableLiveData<String?>()
    val siSummaryTitle = MutableLiveData<String?>()
    val isSearchIconified = MutableLiveData<Boolean>()
    val currencyVisible = MutableLiveData<Boolean>()
    val topBanksVisible = MutableLiveData<Boolean>()
    val searchViewVisible = MutableLiveData<Boolean>()
    val searchLayoutVisible = MutableLiveData<Boolean>()
    val searchMarginUpdate = MutableLiveData<Boolean?>()
    @Suppress("UNCHECKED_CAST")
    val offersData = MutableLiveData(data["offersList"] as ArrayList<OfferInfo>?)

    init {
        // Runs once, at construction: with no "offersList" key the passed options, such as the EMI
        // banks from showEmiOptions, become the displayed list.
        if (offersData.value == null) intentAppsList.value = allPaymentOptions
    }

    fun search(query: String?) {
        searchFilter.value = query
    }

    fun resetSearch() {
        // Posts an empty string rather than null, so observers always receive a non-null query.
        searchFilter.value = ""
    }
}
