/*
 * Drives the checkout payment-options screen. It inflates the layout, caches its views and binds
 * to an EmiSharedViewModel scoped to the host activity, so the fragment shares that model with the
 * activity's other fragments. Each LiveData emission goes to one handler, which shows or hides the
 * quick, recommended, other-option and global-vault sections and installs fresh adapters. Clicks
 * go through onClick, which either toggles the quick-options list between collapsed and expanded
 * or calls the view model. A few fields carry state between emissions: the expand flag, plus the
 * counts and flags that are sent with the "GV Data Shown" analytics.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentMode
import com.payu.base.models.SodexoCardOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.OtherPaymentOptionsAdapter
import com.payu.ui.model.adapters.QuickOptionsAdapter
import com.payu.ui.model.adapters.RecommendedOptionAdapter
import com.payu.ui.model.managers.ClwBottomSheetHandler
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.viewmodel.EmiSharedViewModel

/**
 * Acts as the single click listener for several views and dispatches on view id in onClick.
 */
class CheckoutPaymentOptionsFragment : Fragment(), View.OnClickListener {

    /**
     * Assigned in onCreateView before any observer is registered, so every handler can use it
     * without a null check.
     */
    private lateinit var viewModel: EmiSharedViewModel
    /**
     * View references stay null until onCreateView looks them up. Each use goes through ?., so an
     * id absent from the layout turns that call into a no-op instead of a crash.
     */
    private var unlockResultText: TextView? = null
    private var unlockResultLayout: RelativeLayout? = null
    private var unlockSavedOptionsLayout: ConstraintLayout? = null
    private var quickOptionsLayout: LinearLayout? = null
    private var gvUnlockLayout : RelativeLayout? = null
    private var checkoutOptionsLayout: RelativeLayout? = null
    private  var otherOptionsLayout: LinearLayout? = null
    private var otherOptionsRecycler: RecyclerView? = null
    private var quickOptionsRecycler: RecyclerView? = null
    private var recommendedRecycler: RecyclerView? = null
    private var recommendedOptionLayout : LinearLayout? = null
    private var viewAllButton: TextView? = null
    private var changeOfferButton : TextView? = null
    private var changeOfferLayout : RelativeLayout? = null
    private var gvInfoIcon: ImageView? = null
    private var gvSettingsIcon : ImageView? = null
    private var phoneSettingLayout: RelativeLayout? = null
    private var gvTitleLayout : RelativeLayout? = null
    private var siSummaryTitle : TextView? = null
    private var offerTitle: TextView? = null
    private var offerDetails : TextView? = null
    private var gvPhoneNumber : TextView? = null
    /**
     * Receives every list passed to showOtherOptions. It is created empty in init, so addAll works
     * from the first emission.
     */
    private lateinit var otherPaymentModes: ArrayList<PaymentMode>


    private val logTag = "PaymentOptionFragment"
    /**
     * Stays null until the view model emits a load time. showOtherOptions logs whatever value is
     * present at that moment.
     */
    private var screenLoadTime: Long? = null
    /**
     * Holds the last index of the most recent non-empty recommended list, so three items give 2.
     * It stays 0 if no such list arrived, and it is reported in the GV analytics.
     */
    private var lastRecommendedIndex : Int = 0
    /**
     * Updated only when a stored global-vault token exists and the quick-options list is
     * non-empty. Otherwise it keeps its previous value.
     */
    private var savedCardCount :Int = 0
    private var globalVaultTokenPresent :Boolean  = false
    private var globalVaultHidden  :Boolean = false

    /**
     * Set only by the view-all click. On the next quick-options emission, onSavedCardsChanged uses
     * it to pick the expanded or the collapsed rendering.
     */
    private var showingAllQuickOptions = false

    /**
     * Runs at construction, before any view exists, so otherPaymentModes is ready before the first
     * observer fires.
     */
    init {
        otherPaymentModes = ArrayList()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the Fragment attaches the returned view to its container
        // itself.
        val checkoutLayoutView: View =
            inflater.inflate(R.layout.checkout_payment_options, container, false)
        val scrollable: NestedScrollView? = checkoutLayoutView.findViewById(R.id.svCheckoutOptions)
        quickOptionsLayout = checkoutLayoutView.findViewById(R.id.ll_quick_options)
        gvUnlockLayout = checkoutLayoutView.findViewById(R.id.llUnlockSavedOptionsGlobalVault)
        otherOptionsLayout = checkoutLayoutView.findViewById(R.id.ll_other_options)
        unlockSavedOptionsLayout = checkoutLayoutView.findViewById(R.id.clUnlockSavedOptions)

        quickOptionsRecycler = checkoutLayoutView.findViewById(R.id.rv_quick_options)
        // Starts horizontal. Both quick-options render methods later replace this with a vertical
        // manager.
        quickOptionsRecycler?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        otherOptionsRecycler = checkoutLayoutView.findViewById(R.id.rv_other_options)
        otherOptionsRecycler?.layoutManager = LinearLayoutManager(context)

        gvInfoIcon = checkoutLayoutView.findViewById(R.id.tvGvUnlockSavedOptionsResultInfo)
        gvInfoIcon?.setOnClickListener(this)

        gvSettingsIcon = checkoutLayoutView.findViewById(R.id.ivGvSettings)
        gvSettingsIcon?.setOnClickListener(this)

        unlockResultLayout = checkoutLayoutView.findViewById(R.id.rlUnlockSavedOptionsResult)
        gvTitleLayout = checkoutLayoutView.findViewById(R.id.rlGlobalVaultTitle)
        unlockResultText = checkoutLayoutView.findViewById(R.id.tvUnlockSavedOptionsResult)
        checkoutOptionsLayout = checkoutLayoutView.findViewById(R.id.rlCheckoutOptions)
        viewAllButton = checkoutLayoutView.findViewById(R.id.tvViewAll)
        viewAllButton?.setOnClickListener(this)

        // The checkout options section stays hidden until showOtherOptions receives a non-null
        // list.
        checkoutOptionsLayout?.visibility = View.GONE

        siSummaryTitle = checkoutLayoutView.findViewById<TextView>(R.id.tv_si_summary_title)
        offerTitle = checkoutLayoutView.findViewById(R.id.tvOfferTitle)
        offerDetails = checkoutLayoutView.findViewById(R.id.tvOfferDetails)
        changeOfferButton = checkoutLayoutView.findViewById(R.id.changeOfferButton)
        changeOfferLayout = checkoutLayoutView.findViewById(R.id.changeOfferOption)
        changeOfferButton?.setOnClickListener(this)
        recommendedRecycler = checkoutLayoutView.findViewById(R.id.rvrecommendedoptions)
        gvPhoneNumber = checkoutLayoutView.findViewById(R.id.tvGlobalVaultPhoneNumber)
        gvPhoneNumber?.setOnClickListener(this)

        recommendedOptionLayout = checkoutLayoutView.findViewById(R.id.inrecommendedoption)
        recommendedOptionLayout?.setOnClickListener(this)
        recommendedRecycler?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        phoneSettingLayout = checkoutLayoutView.findViewById(R.id.phonesettinglayout)

        // Scoping to the activity gives every fragment of that activity the same instance. Without
        // an activity, the Elvis branch throws, so the view is never returned.
        viewModel = activity?.run {
            ViewModelProvider(this)[EmiSharedViewModel::class.java]
        } ?: throw Exception("Invalid Activity")
        viewModel.setScreenName("L1 Checkout Screen")
        // Must follow the viewModel assignment above, because every observer dereferences
        // viewModel.
        observeViewModel()

        return checkoutLayoutView
    }
    private fun observeViewModel(){
        // Each observer is bound to viewLifecycleOwner, so it is removed when the view is
        // destroyed. A recreated view gets the latest value again on its first observe.
        viewModel.quickOptions.observe(viewLifecycleOwner){
            onSavedCardsChanged(it)
        }
        viewModel.screenLoadTime.observe(viewLifecycleOwner){
            setScreenLoadTime(it)
        }
        viewModel.otherOptions.observe(viewLifecycleOwner){
            showOtherOptions(it)
        }
        viewModel.siSummaryTitle.observe(viewLifecycleOwner){
            showSiSummaryTitle(it)
        }
        viewModel.showOffer.observe(viewLifecycleOwner){
            showOffer(it)
        }
        viewModel.visibilityEvent.observe(viewLifecycleOwner){
            onVisibilityNoop(it)
        }
        viewModel.showGlobalVaultUnlock.observe(viewLifecycleOwner){
            showGlobalVaultUnlock(it)
        }
        viewModel.globalVaultNoSavedOptions.observe(viewLifecycleOwner){
            updateGlobalVaultState(it)
        }
        viewModel.globalVaultLogout.observe(viewLifecycleOwner){
            onLogoutClicked(it)
        }
        viewModel.openManageCards.observe(viewLifecycleOwner){
            openManageCards(it)
        }
        viewModel.recommendedOptions.observe(viewLifecycleOwner){
            showRecommendedOptions(it)
        }
        viewModel.hideGlobalVault.observe(viewLifecycleOwner){
            hideGlobalVaultSection(it)
        }
        viewModel.showPhoneSetting.observe(viewLifecycleOwner){
            setPhoneSettingVisible(it)
        }
        viewModel.showLoadAmountSheet.observe(viewLifecycleOwner){
            showLoadAmountSheet(it)
        }
        viewModel.refreshOtherOptions.observe(viewLifecycleOwner){
            onUnlockStateChanged(it)
        }
    }

    // The event is observed but needs no handling here.
    private fun onVisibilityNoop(visible: Boolean) {
    }

    /**
     * Asks the view model to log out, then records the click with an empty property map.
     */
    private fun onLogoutClicked(shouldLogout: Boolean){
        viewModel.logoutGlobalVault()
        val map = hashMapOf<String,Any>()
        AnalyticsUtils.logData(requireContext(), "GV Logout Clicked", map)
    }

    /**
     * Writing the value, even with the same list, notifies the otherOptions observer, so
     * showOtherOptions runs again with viewModel.otherOptionsList.
     */
    private fun onUnlockStateChanged(isClicked: Boolean){
        viewModel.otherOptions.value = viewModel.otherOptionsList
    }

    /**
     * An empty or null list hides the whole quick-options block. Otherwise the list is rendered
     * expanded or collapsed according to showingAllQuickOptions, and the stored token, the count
     * and the analytics are updated afterwards.
     */
    private fun onSavedCardsChanged(savedCards: ArrayList<PaymentMode>?){
        if(savedCards.isNullOrEmpty()){
            quickOptionsLayout?.visibility = View.GONE
            quickOptionsRecycler?.visibility = View.GONE
            viewAllButton?.visibility = View.GONE
            gvTitleLayout?.visibility = View.GONE
        }else{
            gvTitleLayout?.visibility = View.VISIBLE
            if (showingAllQuickOptions) {
                showAllQuickOptions(savedCards)
            } else {
                showCollapsedQuickOptions(savedCards)
            }
        }
        // The stored token is read as a pair. A non-empty first element counts as "token present",
        // and the second element is shown as the phone number.
        if(Utils.getGlobalVaultStoredUserToken(requireContext()).first.isNullOrEmpty().not()){
            gvPhoneNumber?.text = Utils.getGlobalVaultStoredUserToken(requireContext()).second
            phoneSettingLayout?.visibility = View.VISIBLE
            globalVaultTokenPresent = true
            if (savedCards != null) {
                if(savedCards.isNotEmpty()){
                    savedCardCount = savedCards.size
                }
            }
        }
        // Logged once savedCardCount and globalVaultTokenPresent hold this emission's values;
        // lastRecommendedIndex comes from the last recommended list.
        if (!savedCards.isNullOrEmpty()) {
            // Both calls report the same four values, but the two methods take them in different
            // argument orders.
            AnalyticsUtils.logGvDataShown(requireContext(), "GV Data Shown", lastRecommendedIndex, globalVaultTokenPresent, globalVaultHidden, savedCardCount)
            AnalyticsUtils.logGVDataForKibana(requireContext(),"GV Data Shown", lastRecommendedIndex, savedCardCount, globalVaultHidden, globalVaultTokenPresent)
        }
    }

    private fun setScreenLoadTime(time: Long?){
        screenLoadTime = time
    }

    /**
     * Makes the title visible even when the emitted text is null, which leaves a visible empty
     * view.
     */
    private fun showSiSummaryTitle(summaryTitle: String?){
        siSummaryTitle?.visibility  = View.VISIBLE
        siSummaryTitle?.text  = summaryTitle
    }

    /**
     * The offer text is read from InternalConfig at the time of the emission. If offerInfo is
     * null, both views get null text while the layout is still shown.
     */
    private fun showOffer(showOffer: Boolean){
        if(showOffer){
            changeOfferLayout?.visibility  =  View.VISIBLE
            offerTitle?.text = InternalConfig.offerInfo?.title
            offerDetails?.text = InternalConfig.offerInfo?.description
        }else{
            changeOfferLayout?.visibility = View.GONE
        }
    }

    /**
     * Makes the unlock section visible whatever value is emitted.
     */
    private fun showGlobalVaultUnlock(shouldShow : Boolean){
        gvUnlockLayout?.visibility = View.VISIBLE
    }

    /**
     * true shows the "no saved options" message together with the unlock prompt and the title.
     * false hides the unlock prompt and shows the title, the phone settings and the quick-options
     * list.
     */
    private fun updateGlobalVaultState(isTroubleOrNoSaved : Boolean){
        if (isTroubleOrNoSaved) {
            unlockResultLayout?.visibility = View.VISIBLE
            unlockResultText?.visibility = View.VISIBLE
            unlockResultText?.text = context?.getString(R.string.payu_no_saved_options)
            gvUnlockLayout?.visibility = View.VISIBLE
            gvTitleLayout?.visibility = View.VISIBLE
        } else {
            gvUnlockLayout?.visibility = View.GONE
            gvTitleLayout?.visibility = View.VISIBLE
            phoneSettingLayout?.visibility = View.VISIBLE
            quickOptionsLayout?.visibility  = View.VISIBLE
            quickOptionsRecycler?.visibility = View.VISIBLE
        }
    }

    /**
     * Only the true case acts. A false emission neither shows the sections again nor resets
     * globalVaultHidden.
     */
    private fun hideGlobalVaultSection(shouldHideGV: Boolean) {
        if (shouldHideGV) {
            gvTitleLayout?.visibility = View.GONE
            gvUnlockLayout?.visibility = View.GONE
            globalVaultHidden = true
        }
    }

    /**
     * Each non-empty emission builds a new adapter, whose item clicks go to a
     * RecommendedOptionClickListener wrapping this fragment. It also makes the quick-options
     * container visible.
     */
    private fun showRecommendedOptions(recommendedOptions: ArrayList<PaymentMode>?) {
        if (recommendedOptions.isNullOrEmpty()) {
            recommendedOptionLayout?.visibility = View.GONE
        } else {
            val adapter = RecommendedOptionAdapter(context, viewModel, recommendedOptions)
            recommendedRecycler?.adapter = adapter
            adapter.setOnItemClickListener(RecommendedOptionClickListener(this))
            quickOptionsLayout?.visibility = View.VISIBLE
            recommendedOptionLayout?.visibility = View.VISIBLE
            lastRecommendedIndex = recommendedOptions.size - 1
        }
    }

    // Collapsed state: only the first two quick options are listed.
    private fun showCollapsedQuickOptions(savedCardsList: ArrayList<PaymentMode>) {
        unlockSavedOptionsLayout?.visibility = View.GONE
        quickOptionsLayout?.visibility = View.VISIBLE
        quickOptionsRecycler?.visibility = View.VISIBLE
        // With five cards, take(2) keeps the first two and copies them into a new ArrayList for
        // the adapter, and "view all" is shown. With two or fewer cards, the full list is used and
        // the button is hidden.
        if (savedCardsList.size > 2) {
            viewAllButton?.visibility = View.VISIBLE
            quickOptionsRecycler?.adapter = QuickOptionsAdapter(requireActivity(), viewModel, ArrayList(savedCardsList.take(2)))
        } else {
            viewAllButton?.visibility = View.GONE
            quickOptionsRecycler?.adapter = QuickOptionsAdapter(requireActivity(), viewModel, savedCardsList)
        }
        // Replaces the horizontal manager set in onCreateView, so the rows stack vertically.
        quickOptionsRecycler?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * Returns early unless the activity is attached, not destroyed and not finishing, because
     * otherwise showing a new fragment would fail. The saved cards come from the current
     * quickOptions value, which may be null if that LiveData has not emitted yet.
     */
    private fun openManageCards(shouldOpen : Boolean){
        if (shouldOpen) {
            if (activity == null) return
            if (requireActivity().isDestroyed) return
            if (requireActivity().isFinishing) return
            val savedCards = (viewModel.quickOptions.value)
            val initiatedFrom = this@CheckoutPaymentOptionsFragment.context?.getString(R.string.payu_view_all)
            val savedCardsFragment = SavedCardsFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("PayUSavedCards", savedCards)
            bundle.putBoolean("should_hide_add_card",true)
            bundle.putString("initiated_from",initiatedFrom)
            savedCardsFragment.arguments = bundle
            viewModel.showFragment(savedCardsFragment,null)
            AnalyticsUtils.logCheckoutL1CTAClickEvent(
                requireActivity().applicationContext,
                element = "Manage Cards",
                location = "Quick Options",
                isVouchersApplied = false,
            )
        }

    }

    /**
     * The button stays visible above two cards, so it can collapse the list again. Unlike the
     * collapsed path, this one leaves quickOptionsLayout's visibility as it is.
     */
    private fun showAllQuickOptions(savedCardsList: ArrayList<PaymentMode>) {
        unlockSavedOptionsLayout?.visibility = View.GONE
        quickOptionsRecycler?.visibility = View.VISIBLE
        if (savedCardsList.size > 2) {
            viewAllButton?.visibility = View.VISIBLE
        } else {
            viewAllButton?.visibility = View.GONE
        }
        quickOptionsRecycler?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        quickOptionsRecycler?.adapter = QuickOptionsAdapter(requireActivity(), viewModel, savedCardsList)
    }

    /**
     * A null list hides the section and finishes the activity unless it is already finishing or
     * destroyed. A non-null list shows the section, binds an adapter that uses
     * childFragmentManager and logs the screen-load event with screenLoadTime.
     */
    private fun showOtherOptions(otherOptions: ArrayList<PaymentMode>?) {
        if (otherOptions == null) {
            otherOptionsLayout?.visibility = View.GONE
            if (activity == null) return
            if (requireActivity().isFinishing) return
            if (requireActivity().isDestroyed) return
            activity?.finish()

        } else {
            otherPaymentModes.addAll(otherOptions)
            checkoutOptionsLayout?.visibility = View.VISIBLE
            otherOptionsRecycler?.adapter = OtherPaymentOptionsAdapter(context,viewModel,otherOptions,childFragmentManager)
            context?.let { AnalyticsUtils.logCheckoutScreenLoadedEvent(it , screenLoadTime) }
        }
    }

    private fun setPhoneSettingVisible(shouldShow: Boolean){
        if (shouldShow) phoneSettingLayout?.visibility = View.VISIBLE else phoneSettingLayout?.visibility = View.GONE
    }

    /**
     * The bottom-sheet state is updated before the layout id is posted, so the state is already
     * set when the sheet request is observed.
     */
    private fun openBottomsheet(isBottomSheetVisible : Boolean){
        if(isBottomSheetVisible){
            viewModel.updateBottomSheetState(
                openBSSavedCardFragment = true
            )
            viewModel.showBottomSheet.value = Pair(R.layout.global_vault_logout_bottomsheet, null)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvViewAll -> {
                if (activity == null) return
                if (requireActivity().isDestroyed) return
                if (requireActivity().isFinishing) return

                // Which direction to toggle is read from the button's current label. If it equals
                // the "view all" string, the list expands and the label becomes "view less"; any
                // other label collapses the list and restores "view all".
                showingAllQuickOptions = (viewAllButton?.text.toString().equals(context?.getString(R.string.payu_view_all)))
                if (showingAllQuickOptions) {
                    val viewAllList : ArrayList<PaymentMode> = viewModel.quickOptions.value as ArrayList<PaymentMode>
                    showAllQuickOptions(viewAllList)
                    viewAllButton?.text = context?.getString(R.string.payu_view_less)
                }else{
                    val viewLessList : ArrayList<PaymentMode> = viewModel.quickOptions.value as ArrayList<PaymentMode>
                    showCollapsedQuickOptions(viewLessList)
                    viewAllButton?.text = context?.getString(R.string.payu_view_all)
                }
                AnalyticsUtils.logCheckoutL1CTAClickEvent(
                    requireActivity().applicationContext,
                    element = "View All",
                    location = "Quick Options",
                    isVouchersApplied = false,
                )
            }
            R.id.tvGvUnlockSavedOptionsResultInfo -> {
                viewModel.showBottomSheet.value = Pair(R.layout.global_vault_info_bottomsheet,null)
            }
            R.id.changeOfferButton -> {
                // Ignores repeat taps that come within the 2000 ms window that
                // MultipleClickHandler checks.
                if (MultipleClickHandler.isSafeOnClickListener(2000L)) {
                    viewModel.onChangeOfferClicked()
                }
            }
            // Both the phone number and the settings icon open the global-vault logout sheet.
            R.id.tvGlobalVaultPhoneNumber, R.id.ivGvSettings -> {
                openBottomsheet(true)

            }
        }
    }

    /**
     * The pair's first element decides whether the sheet is shown, and the second is the card
     * option that gets loaded. The callback stores the chosen amount as text (150.0 becomes
     * "150.0") and calls loadAndPay.
     */
    private fun showLoadAmountSheet(payModeUi: Pair<Boolean, SodexoCardOption?>) {
        val isShowLoadAmountSheet = payModeUi.first
        val paymentOption = payModeUi.second
        val loadAmount : (Double) -> Unit = { amount ->
            if (MultipleClickHandler.isSafeOnClickListener()) {
                if (paymentOption != null) {
                    paymentOption.loadAmount = amount.toString()
                    viewModel.loadAndPay(paymentOption)
                }
            }
        }
        if (isShowLoadAmountSheet) {
            // The sheet needs both the card balance and the payable amount.
            val totalBalance = paymentOption?.balance ?: return
            // The payable amount is parsed from the payment params. A non-numeric or missing value
            // returns without a sheet, and "250" reaches the handler as "250.0".
            val payableAmount = SdkUiInitializer.getApiLayer()?.payUPaymentParams?.amount?.toDoubleOrNull() ?: return
            val loadAmountBottomSheetHandler = ClwBottomSheetHandler(
                context,
                loadAmount,
                paymentOption.bankName,
                totalBalance,
                payableAmount.toString()
            )
            val bottomsheet = RoundedCornerBottomSheet.newInstance(
                R.layout.load_and_pay_bottom_sheet,
                loadAmountBottomSheetHandler
            )
            // newInstance can return null, in which case no sheet is shown. Using
            // childFragmentManager ties the sheet to this fragment.
            bottomsheet?.show(childFragmentManager, "bottomSheetFragment")
        }
    }

}
