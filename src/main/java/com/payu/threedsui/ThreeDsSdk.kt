/*
 * Implements ResultListener and passes itself as the listener to every request service that start
 * creates. So each service's success, error and hash request comes back here. From here each one
 * goes to the single registered ThreeDsResultListener; while none is registered, they are dropped
 * without notice. A success carrying ThreeDsCardDetails also updates the frictionless flag before
 * it is passed on. The device setup calls go straight to ThreeDsSdkHelper and return its
 * ThreeDsResult directly.
 */
package com.payu.threedsui

import android.app.Activity
import android.util.Log
import com.payu.paymentparamhelper.PaymentRequestParams
import com.payu.threeDS2.config.SdkConfig
import com.payu.threeDS2.network.AuthenticatePaymentService
import com.payu.threeDS2.network.AuthorizePaymentService
import com.payu.threeDS2.network.BinInfoRequest
import com.payu.threeDS2.network.Host
import com.payu.threeDS2.network.PaymentService
import com.payu.threeDS2.utils.ThreeDsSdkHelper
import com.payu.threedsbase.data.DeviceInitParams
import com.payu.threedsbase.data.ThreeDsResult
import com.payu.threedsbase.data.apiRequest.CardBinRequest
import com.payu.threedsbase.data.apiResponse.ThreeDsCardDetails
import com.payu.threedsbase.enums.ResponseType
import com.payu.threedsbase.enums.ThreeDsFlow
import com.payu.threedsbase.interfaces.listeners.HashListener
import com.payu.threedsbase.interfaces.listeners.ResultListener
import com.payu.threedsbase.interfaces.listeners.ThreeDsResultListener

/**
 * What ThreeDsSdkManager.sdk() gives the view model: the outside 3DS SDK through ThreeDsSdkHelper,
 * and the gateway steps through the request services. Each step's result, and its hash request, go
 * to the registered listener until the flow is finished.
 */
class ThreeDsSdk(
    private val host: Host,
    private val paymentParams: PaymentRequestParams,
    private val fallbackEnabled: Boolean
) : ResultListener {
    /**
     * This is null before registerListener and after finish. Register before calling start, or the
     * first results are lost.
     */
    private var listener: ThreeDsResultListener? = null
    /**
     * Reflects only the last ThreeDsCardDetails received, and stays false until one arrives.
     */
    private var frictionless = false

    fun initialise(activity: Activity): ThreeDsResult = ThreeDsSdkHelper.initialise(activity, host.getConfig())

    fun fetchDeviceDetails(params: DeviceInitParams): ThreeDsResult = ThreeDsSdkHelper.generateDeviceData(params)

    fun isFallbackEnabled() = fallbackEnabled

    fun isFrictionlessFlow() = frictionless

    fun paymentParams() = paymentParams

    fun logFlowEvent(event: String, message: String) {
        Log.d("ThreeDS Flow", "$event: $message")
    }

    fun registerListener(listener: ThreeDsResultListener) {
        this.listener = listener
    }

    /** Ends the flow: later results are dropped. */
    fun finish() {
        listener = null
    }

    /** Runs the gateway request of [flow]; the challenge itself is the outside SDK's. */
    fun start(flow: ThreeDsFlow) {
        when (flow) {
            // The bin is the first six characters of the card number. A shorter number is sent
            // whole, and a null number gives a null bin.
            ThreeDsFlow.BinInfo -> BinInfoRequest(host).requestBinInfo(CardBinRequest(paymentParams.cardNumber?.take(6)), this)
            ThreeDsFlow.InitiatePayment -> PaymentService(host, this).makePayment(paymentParams)
            ThreeDsFlow.AuthorizePayment -> AuthorizePaymentService(host, this).authorize(paymentParams)
            // The reference id comes from the global SdkConfig, not from the payment params.
            ThreeDsFlow.AuthenticatePayment -> AuthenticatePaymentService(host, this).authenticate(SdkConfig.referenceId)
            // No gateway request exists for this step, so nothing is sent.
            ThreeDsFlow.ChallengeFlow -> {}
        }
    }

    override fun onSuccess(result: Any) {
        if (result is ThreeDsCardDetails) {
            // Example: status "Y" sets frictionless to true, while "C" or any other value resets
            // it to false.
            frictionless = result.threeDSTransStatus == ResponseType.Frictionless.value
        }
        listener?.onSuccess(result)
    }

    override fun onError(errorCode: Int, errorMessage: String?) {
        listener?.onError(errorCode, errorMessage)
    }

    override fun generateHash(hashParams: HashMap<String, String>, hashListener: HashListener) {
        // The hashListener goes along with the request, so the merchant's hash reaches the
        // service's request object and does not pass back through this class.
        listener?.forwardRequest(hashParams, hashListener)
    }
}
