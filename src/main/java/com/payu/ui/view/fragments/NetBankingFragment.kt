/*
 * Shows a searchable list of payment options for one payment type, such as netbanking banks or UPI
 * apps, or a list of offers when offers are passed in, and reports taps to an activity-scoped
 * EmiSharedViewModel. The arguments read in onCreate decide which inputs go to the fragment-scoped
 * NetBankingViewModel, which holds search and visibility state as LiveData. onViewCreated must
 * create both view models before bindViews, because bindViews already calls into
 * NetBankingViewModel; the observers are attached last. Most UI changes run as a loop: a listener
 * writes a value into a view model, and the matching observer in observeViewModel then changes the
 * views.
 */
package com.payu.ui.view.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.EMIOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.BankAdapter
import com.payu.ui.model.adapters.OfferDetailsAdapter
import com.payu.ui.model.adapters.TopBankAdapter
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.EmiSharedViewModel
import com.payu.ui.viewmodel.NetBankingViewModel
import com.payu.ui.viewmodel.ViewModelFactory

class NetBankingFragment : Fragment(),BankAdapter.OnBankAdapterListener, View.OnClickListener,OfferDetailsAdapter.OnOfferDetailsListener {

    private var searchLayout: RelativeLayout? = null
    private var changeOfferButton: TextView? = null
    private var offerTitle: TextView? = null
    private var offerDetails: TextView? = null
    private var changeOfferOption: RelativeLayout? = null
    /**
     * Read from the arguments, and 0.0 when the key is absent; it is added to the transaction
     * amount shown in the currency header.
     */
    private var additionalCharge: Double = 0.0
    private var topBanksRecycler: RecyclerView? = null
    private var topBanksLayout: RelativeLayout? = null
    private var topBankAdapter: TopBankAdapter? = null
    /**
     * Set only by openBottomSheetOnValidation; decides whether a make-payment event goes to the
     * top-bank adapter or to the full bank adapter.
     */
    private var topBanksEnabled = false
    /**
     * Used as a view model input and again in onClick, to find the UPI collect option and choose
     * its eligibility check.
     */
    private var allBanksList: ArrayList<PaymentOption>? = null
    /**
     * A non-empty list switches the screen to offers mode, where only this list goes to the view
     * model factory.
     */
    private var offersList  = arrayListOf<OfferInfo>()
    private var paymentType: PaymentType? = null
    private var paymentState: PaymentState? = null
    private var banksRecycler: RecyclerView? = null
    private var bankAdapter: BankAdapter? = null
    private var offerDetailsAdapter: OfferDetailsAdapter? = null
    /**
     * Scoped to the activity, so its LiveData and events are shared with the host and other
     * screens; onViewCreated throws if the fragment has no activity.
     */
    private var paymentViewModel: EmiSharedViewModel? = null
    private var allBanksTitle: TextView? = null
    private var searchErrorLayout: LinearLayout? = null
    private var searchErrorText: TextView? = null

    /**
     * Scoped to this fragment through ViewModelFactory, so it outlives the view, while the view
     * fields above are bound again for each new view.
     */
    private var viewModel: NetBankingViewModel? = null

    // UI references
    private  var searchView: SearchView? = null
    private  var searchEditText: EditText? = null
    private  var searchButton: ImageView? = null
    private  var searchCloseButton: ImageView? = null
    private  var otherOptionsLayout:LinearLayout? = null
    private  var offerText :TextView? = null
    private  var addIcon : ImageView? = null
    private  var rightArrow : ImageView? = null
    private  var addNewCardLayout: RelativeLayout? = null
    private  var savedOptionDetails :TextView? = null
    private  var savedOptionTitle :TextView? = null
    private  var siSummaryTitle :TextView? = null
    private  var siSummaryLayout : RelativeLayout? = null

    companion object {
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_net_banking, container, false)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle leaves every field at its default, which later means no
        // offers, a null payment type and no bank list.
        arguments?.apply {
            getParcelableArrayList<PaymentOption>("savedBanksList")
            allBanksList = getParcelableArrayList("allBanksList")
            offersList = getParcelableArrayList("offersList") ?: arrayListOf()
            // The safe casts turn a missing or wrongly typed value into null instead of throwing.
            paymentType = get("paymentType") as? PaymentType
            paymentState = get("paymentState") as? PaymentState
            additionalCharge = getDouble("additionalCharge")
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        paymentViewModel = activity?.let{
            ViewModelProvider(it)[EmiSharedViewModel::class.java]
        } ?: throw Exception("Invalid Activity")
        val bundle = HashMap<String, Any>()
        // Offers mode and bank mode are exclusive: with offers present, the payment state, type
        // and bank list are not passed even when they were set.
        if (offersList.isNotEmpty()) {
            bundle["offersList"] = offersList
        } else {
            paymentState?.let { bundle["paymentState"] = it }
            paymentType?.let { bundle["paymentType"] = it }
            allBanksList?.let { bundle["allBanksList"] = it }
        }

        // The factory receives the bundle built above, so the view model starts from either the
        // offers inputs or the bank inputs.
        viewModel = ViewModelProvider(this,
            ViewModelFactory(requireActivity().application, bundle))
            .get(NetBankingViewModel::class.java)

        // The screen name joins the level with the enum name, for example "L2 NB" for a netbanking
        // list that is not L3; a null payment type gives "L2 null".
        if (viewModel?.isL3 == true) {
            paymentViewModel?.setScreenName("L3 ${paymentType?.name}")
        } else {
            paymentViewModel?.setScreenName("L2 ${paymentType?.name}")
        }

        // bindViews must run after viewModel is set, since it calls resetSearch; observers come
        // after the views are bound, so their callbacks find the view fields filled.
        bindViews(view)
        adjustSearchButtonMargin()
        observeViewModel()
    }

    private fun observeViewModel() {

        // Every observer uses viewLifecycleOwner, so each is removed when the view is destroyed.
        viewModel?.searchText?.observe(viewLifecycleOwner, ::setSearchText)

        viewModel?.isSearchIconified?.observe(viewLifecycleOwner, ::setSearchIconifiedState)

        viewModel?.hideKeyboardRequested?.observe(viewLifecycleOwner, ::hideKeyboard)

        viewModel?.searchIconVisible?.observe(viewLifecycleOwner, ::setSearchIcon)

        viewModel?.searchWidth?.observe(viewLifecycleOwner, ::setSearchWidth)

        viewModel?.bankSelectionReset?.observe(viewLifecycleOwner, ::resetBankSelection)

        viewModel?.isSearchCloseVisible?.observe(viewLifecycleOwner, ::setSearchCloseVisibility)

        viewModel?.allBanksTitleVisible?.observe(viewLifecycleOwner, ::setAllBanksVisibility)

        viewModel?.searchFilter?.observe(viewLifecycleOwner, ::filterList)

        viewModel?.searchMarginUpdate?.observe(viewLifecycleOwner, ::updateSearchMargin)

        viewModel?.allBanksTitle?.observe(viewLifecycleOwner, ::setAllBanksTitle)

        viewModel?.searchFocusRequested?.observe(viewLifecycleOwner, ::focusSearchEditText)

        viewModel?.upiAvailable?.observe(viewLifecycleOwner, ::setSavedOptionVisibility)

        viewModel?.tezomniAvailable?.observe(viewLifecycleOwner, ::setSavedOptionDetailsVisibility)

        viewModel?.upiOfferAvailable?.observe(viewLifecycleOwner, ::setOfferTextVisibility)

        viewModel?.currencyVisible?.observe(viewLifecycleOwner, ::showCurrencySection)

        viewModel?.intentAppsList?.observe(viewLifecycleOwner, ::setBankList)

        viewModel?.offersData?.observe(viewLifecycleOwner, ::setOffersList)

        viewModel?.searchViewVisible?.observe(viewLifecycleOwner, ::setSearchViewVisibility)

        viewModel?.searchLayoutVisible?.observe(viewLifecycleOwner, ::setSearchLayoutVisibility)

        viewModel?.siSummaryTitle?.observe(viewLifecycleOwner, ::showSiSummary)

        // These three observers listen to the activity-scoped view model, so offer changes, new
        // payment option lists and pay requests raised outside this fragment reach it here.
        paymentViewModel?.showOffer?.observe(viewLifecycleOwner,::showOfferSection)

        paymentViewModel?.paymentOptionsUpdate?.observe(viewLifecycleOwner,::updateUpiAvailability)

        paymentViewModel?.makePaymentEvent?.observe(viewLifecycleOwner,::onPaymentEvent)

        viewModel?.topBanksVisible?.observe(viewLifecycleOwner, ::setTopBanksVisibility)

    }

    /**
     * Only true requests focus; false leaves the focus where it is.
     */
    private fun focusSearchEditText(isRequested : Boolean){
        if(isRequested){
            searchEditText?.requestFocus()
        }
    }

    /**
     * Moves focus off the search field onto the search layout, but only when that layout can take
     * focus. Losing focus runs onSearchFocusChanged, which hides the keyboard or resets the
     * search. It is public and also called from onClick for taps on the other-options and error
     * areas.
     */
    fun requestSearchFocus() {
        if (searchEditText?.hasFocus() == true && searchLayout!=null && searchLayout!!.isFocusable) {
            searchLayout?.requestFocus()
        }
    }

    /**
     * The flag is ignored; any emission reapplies the same margin.
     */
    private fun updateSearchMargin(update: Boolean?) {
        adjustSearchButtonMargin()
    }

    /**
     * The cast assumes the search button's parent is a LinearLayout; other layout params would
     * throw ClassCastException. The negative end margin comes from a dimension resource, and
     * assigning layoutParams back makes the button lay out again.
     */
    private fun adjustSearchButtonMargin() {
        searchButton?.let {
            val layoutParams = (it.layoutParams as LinearLayout.LayoutParams).apply {
                marginEnd = it.resources.getDimension(R.dimen.payu_dimen_minus_12dp).toInt()
            }
            it.layoutParams = layoutParams
        }
    }

    /**
     * The bank adapter's filter wins whenever a bank adapter exists; the offers adapter is
     * filtered only when no bank list was ever set. With neither adapter, the query is dropped.
     */
    private fun filterList(query: String?) {
        val filter = if (bankAdapter != null) bankAdapter?.filter else offerDetailsAdapter?.filter
        filter?.filter(query)
    }

    private fun setAllBanksTitle(title: String?) {
        allBanksTitle?.text = title
    }

    private fun setAllBanksVisibility(visible: Boolean) {
        allBanksTitle?.visibility = if (visible) View.VISIBLE else View.GONE
    }


    /**
     * Only true triggers a reset; false does not restore an earlier selection.
     */
    private fun resetBankSelection(shouldReset: Boolean) {
        if (shouldReset) {
            bankAdapter?.resetSelection()
        }
    }

    /**
     * onSearchOpened sends MATCH_PARENT here, stretching the SearchView across its parent.
     */
    private fun setSearchWidth(width: Int) {
        // Adjust SearchView width
        searchView?.let { it.layoutParams.width = width }
    }

    /**
     * Puts the search hint drawable at the start of the field with 8dp padding; false leaves any
     * drawable already set in place.
     */
    private fun setSearchIcon(visible: Boolean) {
        if (visible) {
            searchEditText?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.payu_search_hint, 0, 0, 0)
            searchEditText?.compoundDrawablePadding = (this@NetBankingFragment.requireActivity().resources.getDimension(R.dimen.payu_dimen_8dp)).toInt()
        }
    }

    private fun setSearchText(text: String?) {
        searchEditText?.setText(text)
    }

    /**
     * The flag's value is not checked, so any emission hides the keyboard. The finishing and
     * destroyed checks keep the call away from an activity that is going away, and the search
     * field's window token picks the window to hide it from.
     */
    private fun hideKeyboard(shouldHide: Boolean) {
        activity?.let { activity ->
            if (!activity.isFinishing && activity.isDestroyed.not()) {
                val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(searchEditText?.windowToken, 0)
            }
        }

    }

    /**
     * The row shows only when a bank adapter exists and offers are on, so in offers mode it stays
     * hidden. Title and description are read from InternalConfig.offerInfo at that moment; with no
     * offer info both texts are set to null.
     */
    private fun showOfferSection(showOffers: Boolean) {
        if (bankAdapter != null && showOffers) {
            changeOfferOption?.visibility = View.VISIBLE
            val offerInfo = InternalConfig.offerInfo
            offerTitle?.text = offerInfo?.title
            offerDetails?.text = offerInfo?.description
        } else {
            changeOfferOption?.visibility = View.GONE
        }
    }

    /**
     * The header and the grid are always shown or hidden together.
     */
    private fun setTopBanksVisibility(isVisible: Boolean) {
        topBanksLayout?.visibility = if (isVisible)  View.VISIBLE else View.GONE
        topBanksRecycler?.visibility = if (isVisible)  View.VISIBLE else View.GONE
    }
    /**
     * The argument is ignored; availability is recomputed from viewModel.allPaymentOptions. For
     * UPI, four values are set in order and each assignment runs its active observers at once;
     * upiAvailable before tezomniAvailable matters because setSavedOptionVisibility hides the
     * details line and setSavedOptionDetailsVisibility may show it again. Other types pass the
     * full option list straight to setBankList, and a null type does nothing.
     */
    private fun updateUpiAvailability(upiAvailable: Boolean) {
        when (paymentType) {
            null -> {}
            PaymentType.UPI -> {
                viewModel?.let { viewModel ->
                    viewModel.upiAvailable.value = Utils.isPaymentTypeAvailable(viewModel.allPaymentOptions, PaymentType.UPI)
                    viewModel.tezomniAvailable.value = Utils.isPaymentOptionAvailable(viewModel.allPaymentOptions, "TEZOMNI")
                    viewModel.upiOfferAvailable.value = Utils.isOfferSelected() && Utils.isOfferAvailable("UPI", PaymentType.UPI)
                    viewModel.intentAppsList.value = viewModel.allPaymentOptions?.let { Utils.getIntentAppsList(it) }
                }
            }
            else -> {
                viewModel?.intentAppsList?.value = viewModel?.allPaymentOptions
            }
        }
    }

    /**
     * Turns the shared header row into the pay-by-UPI-ID entry with its details line hidden.
     * showCurrencySection uses the same row, so whichever runs last decides its text and
     * visibility.
     */
    private fun setSavedOptionVisibility(isVisible: Boolean) {
        if (isVisible) {
            addNewCardLayout?.visibility = View.VISIBLE
            savedOptionTitle?.text = context?.getString(R.string.payu_pay_by_upi_id)
            savedOptionDetails?.text = context?.getString(R.string.payu_or_phone_number)
            savedOptionDetails?.visibility = View.GONE
        } else {
            addNewCardLayout?.visibility = View.GONE
        }
    }

    /**
     * A null or empty summary leaves the layout as it was; nothing here hides it again.
     */
    private fun showSiSummary(summary: String?) {
        if (!summary.isNullOrEmpty()) {
            siSummaryLayout?.visibility = View.VISIBLE
            siSummaryTitle?.text = summary
        }
    }

    private fun setSearchCloseVisibility(isVisible: Boolean) {
        searchCloseButton?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun setSearchViewVisibility(isHidden: Boolean) {
        // True hides the SearchView and false shows it.
        searchView?.visibility = if (isHidden) View.GONE else View.VISIBLE
    }
    /**
     * True collapses the SearchView to its icon; false expands it into the text field.
     */
    private fun setSearchIconifiedState(searchIconified: Boolean) {
        searchView?.setIconified(searchIconified)
    }
    private fun setSearchLayoutVisibility(isHidden: Boolean) {
        // Like the one above, true hides the search layout.
        searchLayout?.visibility= if (isHidden) View.GONE else View.VISIBLE
    }

    /**
     * Only shows the details line; false leaves it unchanged, so hiding is left to
     * setSavedOptionVisibility.
     */
    private fun setSavedOptionDetailsVisibility(isVisible: Boolean) {
        if (isVisible) {
            savedOptionDetails?.visibility = View.VISIBLE
        }
    }

    private fun setOfferTextVisibility(isVisible: Boolean) {
        offerText?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * The total is the parsed transaction amount plus additionalCharge: an amount "100" with a
     * charge of 2.5 gives 102.5, passed to Utils.formatAmount as "102.5". An amount that cannot be
     * parsed gives a null total, so formatAmount receives null. The icon is replaced and the right
     * arrow hidden, and the else branch hides the row without restoring either.
     */
    private fun showCurrencySection(showCurrencySection: Boolean) {
        if (showCurrencySection) {
            val paymentParams = SdkUiInitializer.apiLayer?.payUPaymentParams
            val transactionAmount = paymentParams?.amount?.toDoubleOrNull()
            val totalAmount = transactionAmount?.plus(additionalCharge)

            addNewCardLayout?.visibility = View.VISIBLE
            savedOptionTitle?.text = context?.getString(R.string.payu_choose_currency_to_pay)
            savedOptionDetails?.text = context?.getString(
                R.string.payu_equivalent_to_amount,
                Utils.formatAmount(totalAmount?.toString())
            )
            savedOptionDetails?.visibility = View.VISIBLE
            addIcon?.setImageResource(R.drawable.payu_all_currencies)
            rightArrow?.visibility = View.GONE
        } else {
            addNewCardLayout?.visibility = View.GONE
        }
    }

    /**
     * The first option decides the top-banks section: only a netbanking list with a non-empty
     * Utils.topBankList gets the 3-column top-bank grid.
     */
    private fun setBankList(bankList: ArrayList<PaymentOption>?) {
        // A null list is ignored. The grid's adapter is built from Utils.topBankList, not from
        // this list; when the grid is skipped, its header and recycler are hidden here even if
        // setTopBanksVisibility showed them earlier.
        bankList?.let {
            val isOptionAvailable = !Utils.topBankList.isNullOrEmpty()
            if (it.firstOrNull()?.paymentType == PaymentType.NB && isOptionAvailable) {
                topBankAdapter = TopBankAdapter(requireActivity(),  this@NetBankingFragment, paymentType,
                    Utils.topBankList,  paymentState,childFragmentManager)
                topBanksRecycler?.adapter = topBankAdapter
            } else {
                topBanksRecycler?.visibility = View.GONE
                topBanksLayout?.visibility = View.GONE
            }
            // A new BankAdapter is built on every emission, replacing any earlier adapter along
            // with its selection.
            bankAdapter = BankAdapter(
                requireActivity(),
                 this,
                paymentType, it, paymentState
            )
            banksRecycler?.adapter = bankAdapter
        }

    }

    /**
     * A null list is ignored; otherwise the offers adapter replaces whatever adapter the list
     * recycler had, and the change-offer row is hidden.
     */
    private fun setOffersList(offersList: ArrayList<OfferInfo>?) {
        offersList?.let {
            offerDetailsAdapter = OfferDetailsAdapter(activity,  this, it, paymentViewModel)
            banksRecycler?.adapter = offerDetailsAdapter
            changeOfferOption?.visibility = View.GONE
        }
    }

    /**
     * The view argument is unused. Each value goes to the view model, whose observers then hide
     * the all-banks title and close button, clear the bank selection, widen the SearchView to
     * MATCH_PARENT and show the hint icon.
     */
    private fun onSearchOpened(view: View) {
        viewModel?.let {
            it.allBanksTitleVisible.value = false
            it.isSearchCloseVisible.value = false
            it.bankSelectionReset.value = true
            it.searchWidth.value = ViewGroup.LayoutParams.MATCH_PARENT
            it.searchIconVisible.value = true
        }
    }

    /**
     * Only EMI options that carry a sub-list are handled; anything else is ignored. A bank-level
     * option goes straight to the SDK as a payment model built with this fragment's paymentState,
     * and the toolbar amount includes that option's additional charge. A non-bank option asks the
     * shared view model to show its sub-options as an EMI list.
     */
    override fun emiSelected(paymentOption: PaymentOption?) {
        if (paymentOption?.optionList != null) {
            val emiOption = paymentOption as? EMIOption
            emiOption?.let { emi ->
                if (emi.isBankOption) {
                    activity?.let { ctx ->
                        SdkUiInitializer.apiLayer?.let { sdkApi ->
                            val paymentFlow = PaymentFlowState().apply { paymentState = this@NetBankingFragment.paymentState }
                            val paymentModel = Utils.getPaymentModel(paymentOption, paymentFlow)
                            sdkApi.updatePaymentState(paymentModel, ViewUtils.getToolbarAmount(ctx.applicationContext, paymentOption.additionalCharge))
                        }
                    }
                } else {
                    paymentViewModel?.showEmiOptions(emiOption.optionList, PaymentType.EMI)
                }
            }
        }
    }

    override fun itemSelected(paymentOption: PaymentOption, openEligibilityPopUp: Boolean) {
        val config = InternalConfig
        if(config.offerInfo?.offerType != "CASHBACK") {
            if(config.offerInfo?.discountDetailsOfOffers?.discount!=null)  {
                paymentViewModel?.applyOffer(
                    SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()?.minus(
                        config.offerInfo?.discountDetailsOfOffers?.discount!!
                    ), additionalCharge = paymentOption.additionalCharge, paymentOption.gst, Utils.isEnachPayment(paymentOption.paymentType), true
                )
            }
        }
        // The bank code is read from the option's otherParams and turned into a string before the
        // comparison; otherParams that is not a HashMap is passed as null. For TWID or OLAM,
        // openEligibilityPopUp is forwarded as triggerSILogic.
        val bankCode = Utils.getValueFromPaymentOption("bankCode", paymentOption.otherParams as? HashMap<String, Any?>).toString()
        if(bankCode == "TWID" || bankCode == "OLAM"){
            paymentViewModel?.showBottomSheet(triggerSILogic = openEligibilityPopUp)
        }

    }

    /**
     * The second flag is true only when offer info has discount details and is not a cashback
     * offer.
     */
    override fun itemUnSelected() {
        paymentViewModel?.updateItemState(Utils.isEnachPayment(paymentType), InternalConfig.offerInfo?.discountDetailsOfOffers!=null && InternalConfig.offerInfo?.offerType != "CASHBACK")
    }


    /**
     * Must run after viewModel is created, since it ends by clearing the query and calling
     * resetSearch. The search field, search button and close button are looked up inside the
     * SearchView, not in the fragment layout.
     */
    fun bindViews(view: View) {
        banksRecycler = view.findViewById(R.id.rvAllBanks)
        addNewCardLayout = view.findViewById(R.id.rlHeaderAddNewCard)
        searchLayout  = view.findViewById(R.id.rlSearchView)
        val quickOptionsRecycler: RecyclerView? = view.findViewById(R.id.rv_quick_options)
        val quickOptionsLayout: LinearLayout? = view.findViewById(R.id.ll_quick_options)
        otherOptionsLayout = view.findViewById(R.id.llOtherOptions)
        val globalVaultTitle: TextView? = view.findViewById(R.id.tvGlobalVaultTitle)
        allBanksTitle = view.findViewById(R.id.tvAllBanks)
         searchErrorLayout  = view.findViewById(R.id.llSearchError)
        searchErrorText = view.findViewById(R.id.tvSearchErrorText)
         savedOptionTitle = view.findViewById(R.id.tvAccessSavedOption)
         addIcon = view.findViewById(R.id.ivAddIcon)
         rightArrow = view.findViewById(R.id.ivRightArrow)
         savedOptionDetails = view.findViewById(R.id.tvAccessSavedOptionDetails)
         siSummaryTitle = view.findViewById(R.id.tv_si_summary_title)
        siSummaryLayout = view.findViewById(R.id.tv_si_summary_title_layout)
        offerTitle = view.findViewById(R.id.tvOfferTitle)
        offerDetails = view.findViewById(R.id.tvOfferDetails)
        changeOfferButton = view.findViewById(R.id.changeOfferButton)
        changeOfferOption = view.findViewById(R.id.changeOfferOption)
        offerText = view.findViewById(R.id.tvOfferText)
        changeOfferButton?.setOnClickListener(this)

        // The full list scrolls vertically, while top banks use a three-column grid.
        banksRecycler?.layoutManager = LinearLayoutManager(context)
        topBanksRecycler = view.findViewById(R.id.rvTopBanks)
        topBanksRecycler?.layoutManager = GridLayoutManager(context, 3)
        topBanksLayout = view.findViewById(R.id.rlTopBankView)
        searchView = view.findViewById(R.id.searchView)
        searchEditText = searchView?.findViewById(R.id.search_src_text)
        searchButton = searchView?.findViewById(R.id.search_button)
        searchCloseButton = searchView?.findViewById(R.id.search_close_btn)
        searchCloseButton?.setOnClickListener {
            clearSearch(it)
        }
        // A view keeps one click listener, so this lambda replaces the fragment listener set
        // above, and taps on the button go to onChangeOfferClick with its 2000 ms guard.
        changeOfferButton?.setOnClickListener {
            onChangeOfferClick(it)
        }
        // Only the loss of focus does anything; onSearchFocusChanged then hides the keyboard or
        // resets the search.
        searchEditText?.setOnFocusChangeListener{ view, hasFocus ->
            onSearchFocusChanged(view,hasFocus)
        }
        searchView?.setOnSearchClickListener {
            onSearchOpened(it)
        }
        // Typing and submitting both send the query to the view model; returning false lets
        // SearchView run its default handling as well.
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(query: String?): Boolean {
                viewModel?.search(query)
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                viewModel?.search(query)
                return false
            }
        })
        // Clears the query without submitting it, resets the view model's search state and moves
        // focus off the field, so each new view starts with an empty, unfocused search.
        searchView?.setQuery("", false)
        viewModel?.resetSearch()
        requestSearchFocus()

        // These three areas go to onClick; taps on the first two only move focus away from the
        // search field.
        otherOptionsLayout?.setOnClickListener(this)
        searchErrorLayout?.setOnClickListener(this)
        addNewCardLayout?.setOnClickListener(this)
    }

    /**
     * A null event is ignored. topBanksEnabled, set by the last openBottomSheetOnValidation call,
     * picks which adapter performs the payment; if that adapter is still null, nothing happens.
     */
    private fun onPaymentEvent(event: Event?) {
            event?.let {
                if (topBanksEnabled) {
                    topBankAdapter?.makePayment()
                } else {
                    bankAdapter?.makePayment()
                }
            }
    }

    /**
     * On losing focus, a non-empty query keeps its text and only hides the keyboard, while an
     * empty query resets the search state.
     */
    private fun onSearchFocusChanged( view: View, hasFocus: Boolean) {
        if (!hasFocus) {
            viewModel?.let {
                if (searchEditText?.text.toString().isNotEmpty()) {
                    it.hideKeyboardRequested.value = true
                } else {
                    it.resetSearch() // Reset UI states
                }
            }
        }
    }


    /**
     * Empties the field through the searchText observer, asks for focus back on the field and
     * hides the close button.
     */
    private fun clearSearch(view: View) {
        viewModel?.let {
            it.searchText.value = ""
            it.searchFocusRequested.value = true
            it.isSearchCloseVisible.value = false
        }
    }

    /**
     * The change-offer branch uses MultipleClickHandler's default guard, unlike the 2000 ms passed
     * in onChangeOfferClick.
     */
    override fun onClick(view: View?) {
        when(view?.id){
            R.id.changeOfferButton -> if (MultipleClickHandler.isSafeOnClickListener()) {
                paymentViewModel?.onChangeOfferClicked()
            }
            R.id.llOtherOptions, R.id.llSearchError -> requestSearchFocus()
            R.id.rlHeaderAddNewCard -> {
                // Without a UPI collect option in allBanksList, a snack bar asks for another
                // payment method. With UPI listed, eligibility is checked by VPA, and with TEZOMNI
                // also listed the details line is shown; otherwise it falls back to
                // MobileEligibility.
                val upiCollectOption = Utils.getUpiCollectPaymentOption(allBanksList)
                if (upiCollectOption is UPIOption) {
                    val paymentFlowState = PaymentFlowState()
                    paymentFlowState.paymentState = when {
                        Utils.isPaymentOptionAvailable(allBanksList, "UPI") &&
                            Utils.isPaymentOptionAvailable(allBanksList, "TEZOMNI") -> {
                            savedOptionDetails?.visibility = View.VISIBLE
                            PaymentState.VPAEligibility
                        }
                        Utils.isPaymentOptionAvailable(allBanksList, "UPI") -> {
                            PaymentState.VPAEligibility
                        }
                        else -> PaymentState.MobileEligibility
                    }
                    // The payment model reaches a new WalletFragment through its arguments under
                    // "paymentModel", the fragment is shown through the shared view model, and the
                    // tap is logged as an L2 UPI "Other" click.
                    val paymentModel = Utils.getPaymentModel(upiCollectOption, paymentFlowState)
                    val walletFragment = WalletFragment()
                    val bundle = Bundle()
                    bundle.putParcelable("paymentModel", paymentModel)
                    walletFragment.arguments = bundle
                    paymentViewModel?.showFragment(walletFragment, "WalletFragment")
                    AnalyticsUtils.logL2ClickEvents(requireContext(), PaymentType.UPI, "Other")
                } else {
                    ViewUtils.showSnackBar(context?.getString(R.string.payu_please_try_another_payment), R.drawable.payu_upi, requireActivity())
                }
            }
        }
    }

    /**
     * The two flags go to different places: triggerSILogic only records which adapter later
     * receives make-payment events, while showNumberPopUp is what both shared view model calls
     * receive.
     */
    override fun openBottomSheetOnValidation(showNumberPopUp: Boolean, triggerSILogic: Boolean) {
        topBanksEnabled = triggerSILogic
        paymentViewModel?.showBottomSheet(triggerSILogic = showNumberPopUp)
        paymentViewModel?.validateAndOpen(isSILogicNeeded = showNumberPopUp)
    }

    /**
     * Shows either the list or the no-results area, not both; the search text is inserted into the
     * no-results message.
     */
    override fun showError(visible: Boolean, text: String?) {
        if (visible) {
            banksRecycler?.visibility = View.GONE
            searchErrorLayout?.visibility = View.VISIBLE
            searchErrorText?.text = resources.getString(R.string.payu_no_results_found_related_to, text)
        } else {
            banksRecycler?.visibility = View.VISIBLE
            searchErrorLayout?.visibility = View.GONE
        }
    }

    /**
     * Passes 2000 ms to MultipleClickHandler, and the change-offer request is sent only when that
     * check returns true.
     */
    private fun onChangeOfferClick(view: View?) {
        if (MultipleClickHandler.isSafeOnClickListener(2000L)) {
            paymentViewModel?.onChangeOfferClicked()
        }
    }

}
