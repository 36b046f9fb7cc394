/*
 * Runs a 3DS payment through its SDK steps and publishes each outcome as LiveData for the UI.
 * initialiseSdk initialises the SDK and fetches device details. Each later step is begun with
 * proceedTo, which records the step in currentFlow, registers this object as the SDK's result
 * listener and starts the step. onSuccess and onError read currentFlow to decide how to treat a
 * result. Depending on the step and the result, they either post LiveData for the screen to act
 * on, start the next step directly, or report to the merchant listener and finish the SDK. When
 * fallback is enabled, some failures set fallbackRequired instead of ending the flow.
 */
package com.payu.threedsui.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.threedsbase.data.DeviceInitParams
import com.payu.threedsbase.data.PArqResponse
import com.payu.threedsbase.data.apiResponse.ThreeDsApiResponse
import com.payu.threedsbase.data.apiResponse.ThreeDsCardDetails
import com.payu.threedsbase.enums.ResponseType
import com.payu.threedsbase.enums.ThreeDsFlow
import com.payu.threedsbase.interfaces.listeners.RequestListener
import com.payu.threedsbase.interfaces.listeners.ThreeDsResultListener
import com.payu.threedsui.ThreeDsSdkManager
import org.json.JSONObject
import java.util.HashMap

/**
 * ViewModel that drives the 3DS flow steps and exposes their state as LiveData
 */
class ThreeDsViewModel(application: Application) : AndroidViewModel(application),
    ThreeDsResultListener {

    /**
     * Step most recently started by proceedTo. onSuccess and onError read it to decide how to
     * treat a result, so it must name the step whose callback is arriving.
     */
    var currentFlow: ThreeDsFlow? = null

    // LiveData for various states
    @JvmField val isLoading = MutableLiveData<Boolean>()
    /**
     * Posted only when BIN info reports a message version starting with "2.", after that version
     * has been stored on the payment params.
     */
    val binInfoResult = MutableLiveData<ThreeDsApiResponse>()
    val deviceDetailsResult = MutableLiveData<PArqResponse>()
    /**
     * Posted when the InitiatePayment status contains the challenge value but not the frictionless
     * value.
     */
    val challengeResponse = MutableLiveData<ThreeDsCardDetails>()
    /**
     * This and challengeCompleted are posted only when the challenge step returns exactly "Y".
     * isFrictionlessFlow decides which of the two is set.
     */
    val frictionlessCompleted = MutableLiveData<Boolean>()
    val challengeCompleted = MutableLiveData<Boolean>()
    /**
     * Set to true only when fallback is enabled, in one of these cases: a failed initialise or
     * device-details call, an unsupported message version, or an onError during BinInfo.
     */
    val fallbackRequired = MutableLiveData<Boolean>()
    @JvmField val errorMessage = MutableLiveData<String>()
    val unusedFlag = MutableLiveData<Boolean>()

    /**
     * Initialize SDK and fetch device details
     */
    fun initialiseSdk(context: Context, params: DeviceInitParams) {
        // The context is cast to Activity, so callers must pass an Activity. Device details are
        // fetched only after initialise returns code 0. A non-zero code from either call is
        // handled the same way: fallback if it is enabled, otherwise the code and message go to
        // the merchant listener and the SDK is finished.
        var result = ThreeDsSdkManager.instance.sdk().initialise(context as Activity)
        if (result.code == 0) {
            result = ThreeDsSdkManager.instance.sdk().fetchDeviceDetails(params)
            if (result.code == 0) {
                deviceDetailsResult.value = result.result as PArqResponse
            } else {
                if (ThreeDsSdkManager.instance.sdk().isFallbackEnabled()) {
                    fallbackRequired.value = true
                } else {
                    isLoading.value = false
                    ThreeDsSdkManager.instance.sdk()
                        .logFlowEvent("Device Details", "Flow Completed marked because fallback was not passed by merchant")
                    ThreeDsSdkManager.instance.listener()!!.onError(result.code, result.message)
                    ThreeDsSdkManager.instance.sdk().finish()
                }
            }
        } else {
            if (ThreeDsSdkManager.instance.sdk().isFallbackEnabled()) {
                fallbackRequired.value = true
            } else {
                isLoading.value = false
                ThreeDsSdkManager.instance.sdk()
                    .logFlowEvent("SDK Initialisation", "Flow Completed marked because fallback was not passed by merchant")
                ThreeDsSdkManager.instance.listener()!!.onError(result.code, result.message)
                ThreeDsSdkManager.instance.sdk().finish()
            }
        }
    }

    /**
     * Proceed to a specific 3DS flow step
     */
    fun proceedTo(flow: ThreeDsFlow) {
        // currentFlow is set before start so that a callback, even one delivered synchronously, is
        // matched to this step. The view model re-registers itself as the result listener on every
        // call.
        currentFlow = flow
        isLoading.value = true
        ThreeDsSdkManager.instance.sdk().registerListener(this)
        ThreeDsSdkManager.instance.sdk().start(flow)
    }

    /**
     * ThreeDsResultListener callback for successful operations
     */
    override fun onSuccess(result: Any?) {
        when (currentFlow) {

            ThreeDsFlow.BinInfo -> {
                val response = result as ThreeDsApiResponse
                val messageVersion = response.getMessageVersion()
                // A card is taken through the 3DS2 flow only when its 3DS message version starts
                // with "2."; a null, empty or other version leads to fallback or to error 106.
                if (messageVersion.isNullOrEmpty() || !messageVersion.startsWith("2.")) {
                    if (ThreeDsSdkManager.instance.sdk().isFallbackEnabled()) {
                        isLoading.value = false
                        fallbackRequired.value = true
                    } else {
                        isLoading.value = false
                        ThreeDsSdkManager.instance.listener()!!.onError(
                            106,
                            "Card is not supported on 3DS2.0 flow"
                        )
                        ThreeDsSdkManager.instance.sdk().finish()
                    }
                } else {
                    // The version is stored as the 3DS version on the payment params, so later steps
                    // run with the version reported for this card.
                    ThreeDsSdkManager.instance.sdk()?.paymentParams()?.setThreeDSVersion(messageVersion)
                    binInfoResult.value = response
                }
            }

            ThreeDsFlow.InitiatePayment -> {
                val response = result as ThreeDsCardDetails
                // The 3DS status is checked for Frictionless before Challenge, so a status holding
                // both values goes straight to AuthorizePayment.
                if (response.threeDSTransStatus.contains(ResponseType.Frictionless.value)) {
                    // A frictionless status skips the challenge. proceedTo starts AuthorizePayment
                    // at once and replaces currentFlow, so the next onSuccess is handled as an
                    // authorization result.
                    proceedTo(ThreeDsFlow.AuthorizePayment)
                } else if (response.threeDSTransStatus.contains(ResponseType.Challenge.value)) {
                    challengeResponse.value = result
                } else {
                    // A status with neither value ends the flow with error code 1.
                    isLoading.value = false
                    ThreeDsSdkManager.instance.listener()!!.onError(
                        1, "Transaction failed"
                    )
                    ThreeDsSdkManager.instance.sdk().finish()
                }
            }

            ThreeDsFlow.AuthorizePayment -> {
                isLoading.value = false
                // The result's string form must be JSON with a metaData object holding statusCode.
                // Any value other than "E000" is reported as a payment failure. The SDK is
                // finished either way, and if no listener is set, no outcome is delivered.
                val statusCode = JSONObject(result.toString())
                    .getJSONObject("metaData")
                    .getString("statusCode")
                if (statusCode != "E000") {
                    ThreeDsSdkManager.instance.listener()?.onPaymentFailure(result)
                } else {
                    ThreeDsSdkManager.instance.listener()?.onPaymentSuccess(result)
                }
                ThreeDsSdkManager.instance.sdk().finish()
            }

            ThreeDsFlow.AuthenticatePayment -> {
                isLoading.value = false
                val response = JSONObject(result.toString())
                // Only an exact "FAILURE" status counts as a failure and is reported with the
                // response's errorMessage string. Every other status passes the whole result to
                // onPaymentSuccess.
                if (response.getString("status") == "FAILURE") {
                    ThreeDsSdkManager.instance.listener()
                        ?.onPaymentFailure(response.getString("errorMessage"))
                } else {
                    ThreeDsSdkManager.instance.listener()?.onPaymentSuccess(result)
                }
                ThreeDsSdkManager.instance.sdk().finish()
            }

            ThreeDsFlow.ChallengeFlow -> {
                isLoading.value = false
                // Any value other than exactly "Y", null included, ends the flow with error code
                // 1.
                val resultStr = result as String?
                if (resultStr == "Y") {
                    if (ThreeDsSdkManager.instance.sdk().isFrictionlessFlow()) {
                        frictionlessCompleted.value = true
                    } else {
                        challengeCompleted.value = true
                    }
                } else {
                    isLoading.value = false
                    ThreeDsSdkManager.instance.listener()!!.onError(
                        1, "Transaction failed"
                    )
                    ThreeDsSdkManager.instance.sdk().finish()
                }
            }

            else -> {
                // No action needed
            }
        }
    }

    override fun onError(errorCode: Int, errorMessage: String?) {
        // Fallback is offered only for errors during BinInfo. In every other step, or with
        // fallback disabled, the flow ends and the SDK is finished.
        if (ThreeDsSdkManager.instance.sdk().isFallbackEnabled() && (currentFlow == ThreeDsFlow.BinInfo)) {
            fallbackRequired.value = true
        } else {
            isLoading.value = false
            // Code 5 is reported as a cancelled payment
            if (errorCode == 5) {
                ThreeDsSdkManager.instance.listener()?.onPaymentCancel(true)
            } else {
                ThreeDsSdkManager.instance.listener()?.onError(errorCode, errorMessage)
            }
            ThreeDsSdkManager.instance.sdk()?.finish()
        }

    }

    override fun forwardRequest(headers: HashMap<String?, String?>?, listener: RequestListener?) {
        // Requests the SDK needs forwarded go to the merchant listener, which must be set when
        // this is called.
        ThreeDsSdkManager.instance.listener()!!.forward(headers, listener)
    }
}
