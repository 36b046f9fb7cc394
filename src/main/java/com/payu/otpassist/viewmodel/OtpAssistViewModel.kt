/*
 * Runs the OTP step of a payment for an Android screen. startPayment posts the initiation request
 * and onPayUAsyncTaskResponse routes each network reply by its type tag. handleInitiateResponse
 * then picks one of four paths: a native OTP flow, a web fallback through an issuer URL, a web
 * fallback through a decoded ACS template, or a secure web view with background status polling.
 * Results reach the outside through MutableLiveData fields the screen observes and through the
 * callback held in OtpAssistConfig. Timers live in fields so cancelAllTimers can stop them
 * together, and because that call also clears the shared OtpAssistConfig callback and config,
 * every success, failure or error is reported before it.
 */
package com.payu.otpassist.viewmodel

import android.Manifest
import android.animation.TimeAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextUtils
import android.util.Base64
import android.webkit.CookieManager
import android.webkit.URLUtil
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.otpassist.OtpAssistConfig
import com.payu.otpassist.R
import com.payu.otpassist.apis.OtpAssistManager
import com.payu.otpassist.apis.PollingTask
import com.payu.otpassist.models.PayUAcsRequest
import com.payu.otpassist.models.PaymentInitResponse
import com.payu.otpassist.network.PayUAsyncTaskResponse
import com.payu.otpassist.network.PayUNetworkData
import com.payu.otpassist.network.PayUNetworkHandler
import com.payu.otpassist.utils.ConnectivityChecker
import com.payu.otpassist.utils.Constants
import com.payu.otpassist.utils.PayUOtpUtils
import com.payu.payuanalytics.analytics.model.PayUDeviceAnalytics
import okhttp3.Headers
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Timer

/**
 * Implements PayUAsyncTaskResponse so the network handler can deliver replies here, and
 * TimeAnimator.TimeListener so an animator can drive the wait counter in onTimeUpdate.
 * analyticsModel receives the JSON text of every event that trackEvent builds.
 */
class OtpAssistViewModel(@JvmField val application: Application,
                         var analyticsModel: com.payu.payuanalytics.analytics.model.g) : AndroidViewModel(application), PayUAsyncTaskResponse,
        TimeAnimator.TimeListener {

    var errorMessage: MutableLiveData<String> = MutableLiveData()
    var issuerUrl: MutableLiveData<String> = MutableLiveData()
    var issuerPostData: MutableLiveData<String> = MutableLiveData()
    @JvmField
    var processingMessage: MutableLiveData<String> = MutableLiveData()
    var paymentData: MutableLiveData<String> = MutableLiveData()
    var completedFlag: MutableLiveData<Boolean> = MutableLiveData()
    var responseData: MutableLiveData<String> = MutableLiveData()
    var timeoutReached: MutableLiveData<Boolean> = MutableLiveData()
    var loaderVisible: MutableLiveData<Boolean> = MutableLiveData()
    @JvmField
    var otpResendEnabled: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Shared by the initiate and submit requests; cancelAllTimers cancels it, while cancelPayTxn
     * sends through a handler of its own.
     */
    val networkHandler = PayUNetworkHandler()
    @JvmField
    var resendCount: Int = 1
    /**
     * onTimeUpdate adds this step on every callback up to maxWaitMs, so the counter reaches 10000
     * after 400 callbacks, however much real time passed.
     */
    val timeStepMs: Int = 25
    val maxWaitMs: Int = 10000
    /**
     * Length of the auto-read timer started for the native flow: 180000 ms is three minutes.
     */
    val maxTimeoutMs: Int = 180000
    /**
     * Raw data from the last startPayment call, stored before the extra parameters are appended.
     * It is used to retry once on a gateway timeout and as the post data in the ACS template
     * fallback.
     */
    var lastPaymentData: String = ""
    var resendTimer: CountDownTimer? = null
    var submitTimer: CountDownTimer? = null
    var autoReadTimer: CountDownTimer? = null
    /**
     * Backing counter for elapsedWaitMs; onTimeUpdate only ever raises it.
     */
    var elapsedTime: Int = 0
    @JvmField
    var referenceId: String? = null
    var acsUrl: String? = null
    var toastMessage: MutableLiveData<String> = MutableLiveData()
    var progressText: MutableLiveData<String> = MutableLiveData()
    var acsTemplate: MutableLiveData<String> = MutableLiveData()
    var bankLogo: MutableLiveData<Drawable> = MutableLiveData()
    var secureWebViewVisible: MutableLiveData<Boolean> = MutableLiveData()
    var statusText: MutableLiveData<String> = MutableLiveData()
    var successMessage: MutableLiveData<String> = MutableLiveData()
    var failureMessage: MutableLiveData<String> = MutableLiveData()
    var otpHintText: MutableLiveData<String> = MutableLiveData()
    var tapToEnterText: MutableLiveData<String> = MutableLiveData()
    var elapsedWaitMs: MutableLiveData<Int> = MutableLiveData()
    var timeoutFlag: MutableLiveData<Boolean> = MutableLiveData()
    var canEnterOtp: MutableLiveData<Boolean> = MutableLiveData()
    @JvmField
    var countdownText: MutableLiveData<String> = MutableLiveData()
    var timeListener: MutableLiveData<TimeAnimator.TimeListener> = MutableLiveData()
    var hideProgressFlag: MutableLiveData<Boolean> = MutableLiveData()
    var otpFieldError: MutableLiveData<Boolean> = MutableLiveData()
    var otpRetryVisible: MutableLiveData<Boolean> = MutableLiveData()
    var submitEnabled: MutableLiveData<Boolean> = MutableLiveData()
    var webFlowVisible: MutableLiveData<Boolean> = MutableLiveData()
    var pollingActive: MutableLiveData<Boolean> = MutableLiveData()
    var resendVisible: MutableLiveData<Boolean> = MutableLiveData()
    var cancelVisible: MutableLiveData<Boolean> = MutableLiveData()
    var doneFlag: MutableLiveData<Boolean> = MutableLiveData()
    var waitTimer: CountDownTimer? = null
    /**
     * Recorded by submitOtp and read when the submit reply arrives, to choose between the manual
     * and the auto submit analytics events.
     */
    var manualOtpEntry: Boolean = true
    /**
     * Empty until a flow is chosen, and while it is empty trackEvent adds no suffix.
     */
    var flowType: String = ""
    var txnId: String? = null
    var merchantKey: String? = null
    /**
     * Parsed initiation reply. handleWebFlow reads its payment info, so handleInitiateResponse
     * must set it first.
     */
    var paymentResponse: PaymentInitResponse? = null

    /**
     * Forwards Custom Tabs events into the view model's fields: the latest navigation event code,
     * and a flag for when the user moves the tab into the full browser.
     */
    class TabNavigationCallback(private val viewModel: OtpAssistViewModel) : CustomTabsCallback() {

        override fun onNavigationEvent(navigationEvent: Int, extras: Bundle?) {
            // Only the latest event is kept; the field default of -1 means none has arrived.
            viewModel.navigationEvent = navigationEvent
        }

        override fun extraCallback(callbackName: String, args: Bundle?) {
            super.extraCallback(callbackName, args)
            // Any other extra callback name is ignored.
            when (callbackName) {
                "onOpenInBrowser" -> viewModel.openedInBrowser = true
            }
        }
    }

    /**
     * The one package that bindCustomTabsService will bind to.
     */
    val chromePackage: String = "com.android.chrome"
    var customTabsClient: CustomTabsClient? = null
    var customTabsSession: CustomTabsSession? = null
    var webUrl: String = ""
    var responseText: String = ""
    var navigationEvent: Int = -1
    var activity: Activity? = null
    var openedInBrowser: Boolean = false

    /**
     * On connect it stores the client, opens a session that reports through TabNavigationCallback
     * and hints the page to preload; on disconnect it drops both references.
     */
    val customTabsConnection = object : CustomTabsServiceConnection() {
        override fun onCustomTabsServiceConnected(componentName: ComponentName, customTabsClient: CustomTabsClient) {
            this@OtpAssistViewModel.customTabsClient = customTabsClient
            // warmup asks the browser to prepare in the background; the preload hint below uses
            // whatever webUrl holds at connect time.
            customTabsClient?.warmup(0L)
            customTabsSession = this@OtpAssistViewModel.customTabsClient?.newSession(TabNavigationCallback(this@OtpAssistViewModel))
            customTabsSession?.mayLaunchUrl(Uri.parse(webUrl), null, null)
        }

        // Clearing the client lets bindCustomTabsService bind again, because that method returns
        // early while customTabsClient is set.
        override fun onServiceDisconnected(componentName: ComponentName?) {
            this@OtpAssistViewModel.customTabsClient = null
            customTabsSession = null
        }
    }

    /**
     * Delivers a final response string back to the hosting activity by relaunching that same
     * activity class with the response as an extra.
     */
    companion object {
        @JvmStatic
        fun sendResultToActivity(viewModel: OtpAssistViewModel, response: String) {
            viewModel.responseText = response
            // With no activity set, nothing is sent, but responseText still keeps the response.
            viewModel.activity?.let { activity ->
                val intent = Intent(activity, activity.javaClass)
                // CLEAR_TOP together with SINGLE_TOP brings an existing instance of the activity
                // back to the front and hands it the intent through onNewIntent, instead of
                // stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.putExtra("response", response)
                viewModel.activity?.startActivity(intent)
            }
        }
    }

    /**
     * Keeps only the last four digits for logging: a ccnum of 4111111111111111 gives ****1111,
     * while a missing, null or shorter value gives just ****.
     */
    fun getMaskedCardNumber(params: HashMap<String, String>): String {
        if (params.containsKey("ccnum")) {
            val cardNumber = params["ccnum"]
            if (cardNumber != null && cardNumber.length >= 4) {
                return "****" + cardNumber.takeLast(4)
            }
        }
        return "****"
    }

    /**
     * Binds at most once. It returns while a client is already held, and also when getPackageName
     * finds no Custom Tabs provider for the listed package.
     */
    fun bindCustomTabsService(context: Context) {
        if (customTabsClient != null) {
            return
        }
        if (CustomTabsClient.getPackageName(context, listOf(chromePackage)) == null) {
            return
        }
        CustomTabsClient.bindCustomTabsService(context, chromePackage, customTabsConnection)
    }

    /**
     * Secure web view path: it shows the view, keeps the cleaned template URL for the Custom Tabs
     * preload and sets up status polling in OtpAssistManager from the configured post data.
     */
    fun launchSecureWebView(response: PaymentInitResponse?) {
        secureWebViewVisible.value = true
        val url = PayUOtpUtils.cleanUrl(response?.paymentInfo?.acsTemplate ?: "")
        webUrl = url
        val isUrl = URLUtil.isValidUrl(url)
        if (isUrl) {
            val params = PayUOtpUtils.parseParams(OtpAssistConfig.config?.postData ?: "")
            OtpAssistManager.merchantKey = if (params.containsKey("key")) params["key"].toString() else ""
            // Builds a status body for one transaction: txnid abc gives {"txnId":["abc"]}, and a
            // missing txnid leaves an empty string inside the array.
            val txnStatusRequest = "{\"txnId\":[\"" + (if (params.containsKey("txnid")) params["txnid"].toString() else "") + "\"]}"
            OtpAssistManager.statusRequestBody = txnStatusRequest
            // each payment polls with counts and a hash of its own
            OtpAssistManager.ticksWithoutHash = 0
            OtpAssistManager.pollTicks = 0
            OtpAssistManager.hashValue = null
            OtpAssistManager.generateHash(txnStatusRequest)
            pollingActive.value = true
            // The first poll runs 10000 ms after scheduling and then every 10000 ms, until
            // cancelAllTimers cancels pollTimer and clears it.
            OtpAssistManager.pollTimer = Timer()
            OtpAssistManager.pollTimer?.scheduleAtFixedRate(PollingTask(), 10000, 10000)
        } else {
            // An invalid URL reports error 1004 but leaves secureWebViewVisible set to true.
            OtpAssistConfig.callback?.onError("1004", "Acs Template url is null or empty, please verify.")
        }
    }

    /**
     * Tags each event with the current flow: a value of success while flowType is
     * secure_webview_flow is sent as success_secure_webview_flow.
     */
    fun trackEvent(event: String, value: String) {
        var value = value
        if (!TextUtils.isEmpty(flowType)) value = "${value}_$flowType"
        analyticsModel.j(getEventMap(application, event, value).toString())
    }

    /**
     * Builds one analytics record from the transaction fields that startPayment stored. In the
     * Android JSONObject, putting a null value stores no key, so txnid and merchant_key are absent
     * until startPayment sets them.
     */
    private fun getEventMap(context: Context, eventKey: String, eventValue: String): JSONObject {
        return try {
            val eventJSONObject = JSONObject()
            eventJSONObject.put("txnid", txnId)
            eventJSONObject.put("merchant_key", merchantKey)
            eventJSONObject.put(Constants.EVENT_KEY, eventKey)
            // URL-encoding turns spaces into plus signs and colons into %3A, so the value
            // Response: ok is sent as Response%3A+ok.
            eventJSONObject.put(Constants.VALUE, URLEncoder.encode(eventValue, "UTF-8"))
            eventJSONObject.put("package_name", context.packageName)
            val timestamp = try {
                // Uses local device time; if formatting fails, the timestamp is an empty string.
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis()))
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
            eventJSONObject.put(Constants.TIMESTAMP, timestamp)
            var versionName: String? = ""
            try {
                versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            // Stays an empty string when the package lookup fails.
            eventJSONObject.put(Constants.VERSION_CODE, versionName)
            eventJSONObject
        } catch (e: Exception) {
            e.printStackTrace()
            JSONObject()
        }
    }

    /**
     * Wraps the request details into a single api analytics event; callers pass masked copies of
     * sensitive data.
     */
    fun logRequest(url: String?, request: String?, method: String?) {
        trackEvent("api", "Request URL: $url Request Body: $request Request Method: $method")
    }

    /**
     * Sends the OTP to the ACS URL saved by the native flow. The reply comes back through
     * onPayUAsyncTaskResponse under the submit_otp tag.
     */
    fun submitOtp(otp: String?, isManualEntry: Boolean) {
        manualOtpEntry = isManualEntry

        if (ConnectivityChecker.isConnected(application)) {
            // With no ACS URL the call does nothing at all: no request, no timer and no toast.
            if (!acsUrl.isNullOrEmpty()) {
                submitPending = true
                submitTimer = ConfirmingPaymentTimer(this).start()
                processingMessage.value = application.getString(R.string.payu_confirming_your_payment)
                // Form-style body, for example referenceId=R1&otp=123456.
                val request = "referenceId=$referenceId&otp=$otp"
                val networkData = PayUNetworkData()
                networkData.request = request
                networkData.url = acsUrl
                networkData.type = "submit_otp"
                // the OTP itself is kept out of the analytics event
                logRequest(networkData.url, "referenceId=$referenceId&otp=****", networkData.requestType)
                networkHandler.executeApi(networkData, this)
            }
        } else run { toastMessage.value = application.getString(R.string.payu_otp_no_network) }
    }

    /**
     * Tells the server to cancel the transaction, when a reference id and a payment URL exist, and
     * then ends the local flow. The cancel request's reply carries the paytxn tag, which
     * onPayUAsyncTaskResponse only logs.
     */
    fun cancelPayTxn(isCancelClicked: Boolean) {
        if (ConnectivityChecker.isConnected(application)) {
            if (!referenceId.isNullOrEmpty()) {
                if (OtpAssistConfig.config?.paymentUrl != null) {
                    // A separate handler from the field, which cancelAllTimers cancels just after
                    // this request is sent.
                    val networkHandler = PayUNetworkHandler()
                    val networkData = PayUNetworkData()
                    // With a base of B and reference R1, the URL becomes BR1/paytxn.
                    networkData.url = OtpAssistConfig.config?.paymentUrl + referenceId + "/paytxn"
                    networkData.type = "paytxn"
                    var cookiesList = ""
                    try {
                        val cookieManager = CookieManager.getInstance()
                        val cookies = cookieManager.getCookie(OtpAssistConfig.config?.paymentUrl)
                        if (cookies != null) {
                            // Rebuilds the cookie header pair by pair: a=1; b=2 splits into a=1
                            // and " b=2", is joined as a=1; b=2; and then loses its final
                            // semicolon. Splitting with limit 2 keeps any later = inside a value.
                            for (cookie in cookies.split(";")) {
                                val cookieArr = cookie.split("=", limit = 2)
                                cookiesList += cookieArr[0] + "=" + cookieArr[1] + ";"
                            }
                        }
                        if (cookiesList.isNotEmpty()) cookiesList = cookiesList.substring(0, cookiesList.length - 1)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    networkData.cookiesList = cookiesList
                    logRequest(networkData.url, networkData.request, networkData.requestType)
                    networkHandler.executeApi(networkData, this)
                }
            }
            // Only a user-initiated cancel reports error 1004; both branches then clear every
            // timer and the shared config.
            if (isCancelClicked) {
                reportError("1004", "User cancelled it, please verify with your server.", "cancelTransactionPayTxn")
            }
            cancelAllTimers()
        } else {
            reportError("1001", "No Internet", "cancelTransactionPayTxn")
            cancelAllTimers()
        }
    }

    /**
     * Ends the flow. It stops and clears the four view model timers and the shared poll timer,
     * cancels pending requests, marks completedFlag and clears OtpAssistConfig.
     */
    fun cancelAllTimers() {
        autoReadTimer?.cancel()
        waitTimer?.cancel()
        resendTimer?.cancel()
        submitTimer?.cancel()
        waitTimer = null
        autoReadTimer = null
        resendTimer = null
        submitTimer = null
        completedFlag.value = true
        networkHandler.cancel()
        OtpAssistManager.pollTimer?.cancel()
        OtpAssistManager.pollTimer = null
        // Clearing the callback and config here is why callers report results first: afterwards
        // every OtpAssistConfig.callback call is skipped and startPayment takes its No Internet
        // branch.
        OtpAssistConfig.callback = null
        OtpAssistConfig.config = null
    }

    /**
     * Set by startPayment and cleared when its reply arrives.
     */
    var initiatePending: Boolean = false
    @JvmField
    var submitPending: Boolean = false
    /**
     * Allows one automatic retry: the first gateway timeout raises it from 0 to 1 and sends
     * lastPaymentData again.
     */
    var gatewayRetryCount: Int = 0

    /**
     * Dispatches on the type tag the request set in PayUNetworkData.type. Every reply, including
     * the full body, is logged first.
     */
    override fun onPayUAsyncTaskResponse(type: String, response: String?, headers: Headers, responseCode: Int) {
        trackEvent("api", "Response: $response")

        when (type) {
            "initiate_payment_response" -> {
                initiatePending = false
                // A response code of 0 is treated as having no HTTP reply at all and is reported
                // as error 1002.
                if (responseCode == 0) {
                    reportError("1002", "Network timeout, please verify with your server.", "checkInitiateResponse")
                    cancelAllTimers()
                } else {
                    // A body that does not parse as a JSON object counts as a gateway timeout, and
                    // so does an object holding the timeout message as a key.
                    val isGatewayTimeout = try {
                        val jsonObject = JSONObject(response)
                        jsonObject.has("Gateway timeout, please verify with your server.")
                    } catch (e: JSONException) {
                        true
                    }
                    if (isGatewayTimeout) {
                        // On the first timeout the whole initiation is sent again; startPayment
                        // re-appends the extra parameters and sets initiatePending again. A second
                        // timeout reports 1003 and stops everything.
                        if (gatewayRetryCount == 0) {
                            gatewayRetryCount++
                            if (lastPaymentData.isNotEmpty()) startPayment(lastPaymentData)
                        } else {
                            reportError("1003", "Gateway timeout, please verify with your server.", "checkInitiateResponse")
                            cancelAllTimers()
                        }
                    } else {
                        handleInitiateResponse(response)
                    }
                }
            }
            "submit_otp" -> {
                submitPending = false
                if (responseCode == 0) {
                    reportError("1002", "Network timeout, please verify with your server.", "checkSubmitOtpResponse")
                    cancelAllTimers()
                } else {
                    val isGatewayTimeout = try {
                        val jsonObject = JSONObject(response)
                        jsonObject.has("Gateway timeout, please verify with your server.")
                    } catch (e: JSONException) {
                        true
                    }
                    // Unlike initiation, a gateway timeout on submit is never retried.
                    if (isGatewayTimeout) {
                        reportError("1003", "Gateway timeout, please verify with your server.", "checkSubmitOtpResponse")
                        cancelAllTimers()
                    } else {
                        try {
                            if (manualOtpEntry) trackEvent("otp_assist_event", Constants.OTP_SUBMIT_MANUALLY)
                            else trackEvent("otp_assist_event", Constants.OTP_SUBMIT_AUTO)
                            handleSubmitOtpResponse(response)
                        } catch (e: JSONException) {
                            reportError("1000", "Something went wong.", "checkSubmitOtpResponse")
                        }
                    }
                }
                submitPending = false
                // The confirming timer started in submitOtp stops once any submit reply arrives.
                submitTimer?.cancel()
            }
            "resend_otp" -> {
                trackEvent("otp_assist_event", Constants.OTP_RESEND)
                try {
                    val resendResponse = PayUOtpUtils.parseResendResponse(response)
                    // A reply whose resend data carries no count leaves resendCount and the button
                    // state unchanged.
                    val resendCount = resendResponse.response?.resendData?.resendCount
                    if (resendCount != null) {
                        this.resendCount = resendCount
                        otpResendEnabled.value = false
                        // Zero or more restarts the resend timer and shows a toast; a negative
                        // count leaves resend disabled with no timer running.
                        if (this.resendCount >= 0) {
                            otpResendEnabled.value = false
                            resendTimer = OtpResendTimer(this).start()
                            toastMessage.value = "Otp sent successfully!"
                        }
                    }
                } catch (e: JSONException) {
                    reportError("1000", "Something went wong.", "handleResendOtpResponse")
                }
            }
        }
    }

    /**
     * Publishes the counter before advancing it, so observers see the previous step: after three
     * callbacks elapsedWaitMs holds 50 while elapsedTime is 75. Once maxWaitMs is reached, each
     * further callback sets timeoutFlag to true again. deltaTimeMs is unused, so progress follows
     * the callback count.
     */
    override fun onTimeUpdate(timeAnimator: TimeAnimator?, totalTimeMs: Long, deltaTimeMs: Long) {
        elapsedWaitMs.value = elapsedTime
        if (elapsedTime >= maxWaitMs) {
            timeoutFlag.value = true
        } else {
            elapsedTime = minOf(maxWaitMs, elapsedTime + timeStepMs)
        }
    }

    /**
     * Chooses the path for an initiation reply. The checks run in order: secure web view config,
     * missing reference or status, an immediate success, enrollment, and finally failure.
     */
    fun handleInitiateResponse(response: String?) {
        try {
            // The raw reply reaches the merchant callback before parsing, so it is delivered even
            // if parsing then throws.
            OtpAssistConfig.callback?.onPaymentInitiate(response)
            paymentResponse = PayUOtpUtils.parseInitResponse(response)
            val config = OtpAssistConfig.config
            // The secure web view config wins over every status check below, and referenceId is
            // stored after polling has started.
            if (config?.shouldShowSecureWebView == true) {
                launchSecureWebView(paymentResponse)
                referenceId = paymentResponse?.referenceDetails?.referenceId
            } else if (paymentResponse?.referenceDetails == null || paymentResponse?.txnStatus == null) {
                errorMessage.value = "Something went wrong , please verify with your server."
                cancelAllTimers()
            } else if (paymentResponse?.referenceDetails?.resultStatus.equals("success", ignoreCase = true)) {
                OtpAssistConfig.callback?.onPaymentSuccess(null, response)
                vibrateOnSuccess()
                cancelAllTimers()
            } else if (paymentResponse?.referenceDetails?.enrollStatus == "Enrolled" || paymentResponse?.referenceDetails?.enrollStatus == "pending") {
                if (paymentResponse?.txnStatus?.title != null && paymentResponse?.txnStatus?.message != null) {
                    otpHintText.value = "${paymentResponse?.txnStatus?.title} ${paymentResponse?.txnStatus?.message}"
                }

                // The web flow is used only when the transaction is not marked successful (a
                // missing flag counts as not successful) and no ACS URL exists.
                if (paymentResponse?.txnStatus?.isSuccess != true && paymentResponse?.paymentInfo?.acsUrl.isNullOrEmpty()) {
                    handleWebFlow()
                } else {
                    // The native flow disables resend and starts its timer, starts the auto-read
                    // timer of maxTimeoutMs, and stores acsUrl and referenceId, which submitOtp
                    // needs before it sends anything.
                    flowType = Constants.NATIVE_FLOW
                    trackEvent("otp_assist_event", "${Constants.PAYMENT_OPTION}_${Constants.NATIVE_FLOW}")
                    paymentData.value = response
                    otpResendEnabled.value = false
                    resendTimer = OtpResendTimer(this).start()
                    setProgressText(application.getString(R.string.payu_auto_reading_otp))
                    acsUrl = paymentResponse?.paymentInfo?.acsUrl
                    referenceId = paymentResponse?.referenceDetails?.referenceId
                    autoReadTimer = CancelTimeoutTimer(this, maxTimeoutMs.toLong()).start()
                }
            } else {
                // Not enrolled and not successful: the merchant gets the raw reply as a failure.
                OtpAssistConfig.callback?.onPaymentFailure(null, response)
                cancelAllTimers()
            }
        } catch (e: JSONException) {
            errorMessage.value = "Something went wrong , please verify with your server."
            cancelAllTimers()
        }
    }

    /**
     * Logs the code together with the calling step, so 1002 from checkInitiateResponse gives the
     * value 1002|checkInitiateResponse, before the merchant callback receives the code and
     * message.
     */
    fun reportError(code: String, message: String, api: String) {
        trackEvent("otp_assist_event", "$code|$api")
        OtpAssistConfig.callback?.onError(code, message)
    }

    /**
     * Web fallback for an enrolled card without an ACS URL. An issuer URL takes priority over an
     * ACS template, and with neither present the method does nothing, leaving the timers running.
     */
    fun handleWebFlow() {
        if (!paymentResponse?.paymentInfo?.issuerUrl.isNullOrEmpty()) {
            secureWebViewVisible.value = true
            // Builds 3-D Secure form fields, for example MD=m1&PaReq=p1&TermUrl=t1, with the
            // values inserted as they are.
            val issuerData = "MD=" + paymentResponse?.paymentInfo?.acsData?.md +
                    "&PaReq=" + paymentResponse?.paymentInfo?.acsData?.paReq +
                    "&TermUrl=" + paymentResponse?.paymentInfo?.acsData?.termUrl
            flowType = Constants.WEB_FLOW_THROUGH_ISSUER_URL
            trackEvent("otp_assist_event", "${Constants.PAYMENT_OPTION}_${Constants.WEB_FLOW_THROUGH_ISSUER_URL}")
            val acsRequest = PayUAcsRequest()
            acsRequest.issuerUrl = paymentResponse?.paymentInfo?.issuerUrl
            acsRequest.issuerPostData = issuerData
            // A null result means no callback is set; that case and false both end the flow
            // through cancelAllTimers.
            val shouldHandleFallback: Boolean? = OtpAssistConfig.callback?.shouldHandleFallback(acsRequest)
            if (shouldHandleFallback != null) {
                trackEvent("otp_assist_event", "${Constants.OTP_ASSIST_SHOULD_HANDLE_FALLBACK}_$shouldHandleFallback")
                if (shouldHandleFallback) {
                    // On true, the issuer URL and post data are published for the screen to load.
                    issuerPostData.value = issuerData
                    issuerUrl.value = paymentResponse?.paymentInfo?.issuerUrl
                    if (!paymentResponse?.referenceDetails?.referenceId.isNullOrEmpty()) {
                        referenceId = paymentResponse?.referenceDetails?.referenceId
                    }
                } else {
                    cancelAllTimers()
                }
            } else {
                cancelAllTimers()
            }
        } else if (!paymentResponse?.paymentInfo?.acsTemplate.isNullOrEmpty()) {
            // Template path: the template is Base64-decoded and offered to the merchant callback,
            // which decides whether the screen shows it.
            flowType = Constants.WEB_FLOW_THROUGH_ACS_TEMPLATE
            trackEvent("otp_assist_event", "${Constants.PAYMENT_OPTION}_${Constants.WEB_FLOW_THROUGH_ACS_TEMPLATE}")
            secureWebViewVisible.value = true
            var acsTemplate: String? = null
            try {
                acsTemplate = String(Base64.decode(paymentResponse?.paymentInfo?.acsTemplate, Base64.DEFAULT))
            } catch (e: IllegalArgumentException) {
                // the template stays null when it is not valid Base64
            }
            val acsRequest = PayUAcsRequest()
            acsRequest.acsTemplate = acsTemplate
            // The template fallback receives the raw payment data from startPayment as its post
            // data.
            acsRequest.issuerPostData = lastPaymentData
            val shouldHandleFallback: Boolean? = OtpAssistConfig.callback?.shouldHandleFallback(acsRequest)
            if (shouldHandleFallback != null) {
                trackEvent("otp_assist_event", "${Constants.OTP_ASSIST_SHOULD_HANDLE_FALLBACK}_$shouldHandleFallback")
                if (shouldHandleFallback) {
                    // On true, the decoded HTML goes to the screen; it may be null if decoding
                    // failed.
                    this.acsTemplate.value = acsTemplate
                    if (!paymentResponse?.referenceDetails?.referenceId.isNullOrEmpty()) {
                        referenceId = paymentResponse?.referenceDetails?.referenceId
                    }
                } else {
                    cancelAllTimers()
                }
            } else cancelAllTimers()
        }
    }

    /**
     * Acts on the status of an OTP submit. A failed status with retries left keeps the flow open,
     * no retries left reports failure, success reports success, and any other status changes
     * nothing.
     */
    fun handleSubmitOtpResponse(response: String?) {
        try {
            val submitOtpResponse = PayUOtpUtils.parseSubmitResponse(response)
            // A reply without a status text is ignored, with no timer or flag changed.
            if (submitOtpResponse.submitDetails?.status?.statusText.isNullOrEmpty()) return

            if (submitOtpResponse.submitDetails?.status?.statusText?.lowercase() == "failed") {
                otpFieldError.value = false
                otpRetryVisible.value = true
                hideOtpProgress()
                setProgressText(application.getString(R.string.payu_submit_otp))

                // A retryCount of 2 keeps the OTP screen open and passes on any responseData; 0 or
                // a missing count ends the payment as a failure.
                if (submitOtpResponse.submitDetails?.status?.retryCount != null && submitOtpResponse.submitDetails?.status?.retryCount!! > 0) {
                    if (!submitOtpResponse.submitDetails?.responseData.isNullOrEmpty()) {
                        responseData.value = submitOtpResponse.submitDetails?.responseData
                    }
                } else {
                    trackEvent("trxn_status_otp_assist_sdk", "failure")
                    OtpAssistConfig.callback?.onPaymentFailure(null, response)
                    cancelAllTimers()
                }
            } else if (submitOtpResponse.submitDetails?.status?.statusText.equals("success", ignoreCase = true)) {
                trackEvent("trxn_status_otp_assist_sdk", "success")
                OtpAssistConfig.callback?.onPaymentSuccess(null, response)
                vibrateOnSuccess()
                cancelAllTimers()
            }
        } catch (e: JSONException) {
            reportError("1000", "Something went wong.", "handleSubmitOtpResponse")
        }
    }

    /**
     * Sends the initiation request and records the transaction fields for analytics. The reply
     * arrives in onPayUAsyncTaskResponse under the initiate_payment_response tag.
     */
    fun startPayment(data: String) {
        if (ConnectivityChecker.isConnected(application) && OtpAssistConfig.config?.paymentUrl != null) {
            initiatePending = true
            lastPaymentData = data
            val dataMap = PayUOtpUtils.parseParams(data)
            // Device analytics are sent only when both key and txnid are present; any failure
            // there is printed and the payment continues.
            if (dataMap.containsKey("key") && dataMap.containsKey("txnid")) {
                merchantKey = dataMap["key"].toString()
                txnId = dataMap["txnid"].toString()
                // device details for the device analytics event
                val contextReference = WeakReference<Context>(application)
                val deviceInfo = JSONObject()
                try {
                    deviceInfo.put("txnid", dataMap["txnid"].toString())
                    deviceInfo.put("merchant_key", dataMap["key"].toString())
                    deviceInfo.put("os_version", "" + Build.VERSION.SDK_INT)
                    deviceInfo.put("device_manufacturer", Build.MANUFACTURER)
                    deviceInfo.put("device_model", Build.MODEL)
                    deviceInfo.put("otp_assist_sdk_version", "1.4.2")
                    deviceInfo.put("package_name", contextReference.get()!!.packageName)
                    val deviceAnalytics = com.payu.payuanalytics.analytics.factory.a(contextReference.get()!!.applicationContext)
                            .a(com.payu.payuanalytics.analytics.model.c.PAYU_DEVICE_ANALYTICS) as PayUDeviceAnalytics
                    deviceAnalytics.j(deviceInfo.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // data key=K&txnid=T becomes key=K&txnid=T&txn_s2s_flow=4, plus the additional_param
            // pair when the secure web view is configured.
            val dataString = "$data&txn_s2s_flow=4" + if (OtpAssistConfig.config?.shouldShowSecureWebView == true) {
                flowType = "secure_webview_flow"
                "&additional_param={\"seamless_sdk\":\"0\"}"
            } else {
                ""
            }
            processingMessage.value = application.getString(R.string.payu_processing_your_payment)
            val networkData = PayUNetworkData()
            val hashMap = PayUOtpUtils.parseParams(dataString)
            val sdkPlatformString = if (hashMap.containsKey("sdk_platform")) hashMap["sdk_platform"] else ""
            var requestBody: String
            try {
                // An existing sdk_platform array gains one more entry; without one, the value
                // becomes a single-entry array. A value that is not a JSON array throws before the
                // map changes, so the catch builds the body with it as given.
                val jsonArray = if (!TextUtils.isEmpty(sdkPlatformString)) JSONArray(sdkPlatformString) else JSONArray()
                val jsonObject = JSONObject()
                jsonObject.put("platform", "android")
                jsonObject.put("name", "otp_assist")
                jsonObject.put("version", "1.4.2")
                jsonArray.put(jsonObject)
                hashMap["sdk_platform"] = jsonArray.toString()
                requestBody = PayUOtpUtils.buildRequestBody(hashMap)
            } catch (e: JSONException) {
                requestBody = PayUOtpUtils.buildRequestBody(hashMap)
            }
            networkData.request = requestBody
            networkData.type = "initiate_payment_response"
            networkData.url = OtpAssistConfig.config?.paymentUrl.toString()
            // card details and the hash are masked in the analytics event
            val loggedParams = HashMap(hashMap)
            if (loggedParams.containsKey("ccnum")) loggedParams["ccnum"] = getMaskedCardNumber(hashMap)
            for (field in listOf("ccvv", "ccexpmon", "ccexpyr", "hash")) {
                if (loggedParams.containsKey(field)) loggedParams[field] = "****"
            }
            logRequest(networkData.url, PayUOtpUtils.buildRequestBody(loggedParams), networkData.requestType)
            networkHandler.executeApi(networkData, this)
            // Published as a shared reference in OtpAssistManager.
            OtpAssistManager.viewModel = this
        } else {
            // Reached when offline or when no paymentUrl is configured; both report error 1001 No
            // Internet.
            reportError("1001", "No Internet", "startPayment")
        }
    }

    /**
     * Counts down the configured waiting time one second at a time and then lets the user enter
     * the OTP. Without a waitingTime, no timer starts and canEnterOtp is never set here.
     */
    fun startWaitingTimer() {
        if (OtpAssistConfig.config?.waitingTime != null) {
            waitTimer = object : CountDownTimer(OtpAssistConfig.config?.waitingTime!!, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Shows whole seconds left by truncating division: 29500 ms remaining shows
                    // 29.
                    tapToEnterText.value = application.getString(R.string.payu_tap_to_enter_otp, millisUntilFinished / 1000)
                }

                override fun onFinish() {
                    canEnterOtp.value = true
                    setProgressText(application.getString(R.string.payu_submit_otp))
                }
            }.start()
        }
    }

    /**
     * The lint suppression relies on the runtime VIBRATE check below. A 500 ms pulse uses
     * VibrationEffect from API 26 and the older call on earlier versions.
     */
    @SuppressLint("MissingPermission")
    fun vibrateOnSuccess() {
        if (OtpAssistConfig.config?.shouldVibrateAfterPaymentSuccess == true) {
            if (ContextCompat.checkSelfPermission(application, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
                val vibrator = application.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator?.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    vibrator?.vibrate(500)
                }
            }
        }
    }

    fun hideOtpProgress() {
        // Called when a submitted OTP fails, just before the progress text returns to the submit
        // prompt.
        hideProgressFlag.value = false
    }

    fun postResultToMainThread(response: String) {
        // The Handler posts to the main looper, so delivery runs on the main thread after the
        // current message, whatever thread calls this.
        Handler(Looper.getMainLooper()).post { sendResultToActivity(this, response) }
    }

    fun markTimeoutReached() {
        timeoutReached.value = true
    }

    /**
     * Used by the native flow, by failed submits and when the waiting timer finishes.
     */
    fun setProgressText(text: String) {
        progressText.value = text
    }
}
