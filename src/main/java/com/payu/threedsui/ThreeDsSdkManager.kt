package com.payu.threedsui

import androidx.activity.ComponentActivity
import com.payu.paymentparamhelper.PaymentRequestParams
import com.payu.threeDS2.config.SdkConfig
import com.payu.threeDS2.network.Host
import com.payu.threedsbase.data.DeviceInitParams
import com.payu.threedsbase.enums.CardScheme
import com.payu.threedsbase.enums.ThreeDsFlow
import com.payu.threedsbase.interfaces.listeners.ThreeDsPaymentListener
import com.payu.threedsui.viewmodel.ThreeDsViewModel

/**
 * The entry of the 3DS flow. The merchant starts it from its activity with the SDK config, its key,
 * the payment params and its listener, which takes the outcome and answers the hash requests.
 */
class ThreeDsSdkManager private constructor() {
    /**
     * Replaced by each start call.
     */
    private var sdk: ThreeDsSdk? = null
    private var listener: ThreeDsPaymentListener? = null

    /**
     * Throws NullPointerException if called before start.
     */
    fun sdk(): ThreeDsSdk = sdk!!

    fun listener(): ThreeDsPaymentListener? = listener

    /**
     * Runs the flow in [activity]: the bin lookup, then the 3DS payment. A frictionless payment is
     * authorized; a challenge needs the outside 3DS SDK, which is set up then. With [fallback] the
     * merchant takes over (through the returned view model's fallbackRequired) where 3DS2 can't go
     * on; without it the flow ends with onError.
     */
    fun start(
        activity: ComponentActivity,
        config: SdkConfig,
        merchantKey: String?,
        paymentParams: PaymentRequestParams,
        fallback: Boolean,
        listener: ThreeDsPaymentListener
    ): ThreeDsViewModel {
        // Set before any service exists, because AuthenticatePaymentService reads
        // SdkConfig.merchantKey when building its hash.
        SdkConfig.merchantKey = merchantKey
        this.listener = listener
        sdk = ThreeDsSdk(Host(activity, config), paymentParams, fallback)
        val viewModel = ThreeDsViewModel(activity.application)
        // Any bin info result moves on to the payment, whatever it holds.
        viewModel.binInfoResult.observe(activity) { viewModel.proceedTo(ThreeDsFlow.InitiatePayment) }
        viewModel.challengeResponse.observe(activity) {
            // Exact name match of the bin's card type. No match, or no bin info yet, gives a null
            // scheme.
            val scheme = CardScheme.values().firstOrNull { it.name == viewModel.binInfoResult.value?.cardType }
            viewModel.initialiseSdk(activity, DeviceInitParams(scheme, it.threeDSVersion))
        }
        viewModel.proceedTo(ThreeDsFlow.BinInfo)
        return viewModel
    }

    /**
     * There is one manager per process. Each start replaces the previous flow's sdk, listener and
     * merchant key.
     */
    companion object {
        @JvmField
        val instance = ThreeDsSdkManager()
    }
}
