/*
 * Puts the OTP step of a payment on screen. OtpAssistViewModel drives the flow, and onCreate
 * observes its LiveData to set status text, the OTP field and resend button, and the loader. The
 * same observers show a bank page in a WebView, open a Custom Tab, or finish. Taps on submit,
 * resend and cancel go back to the view model. An SMS Retriever receiver, registered in onCreate
 * and unregistered in onDestroy, fills in and submits an OTP from the bank's SMS. The payment
 * starts only on a fresh creation, not when the activity is recreated.
 */
package com.payu.otpassist

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.payu.otpassist.network.PayUNetworkData
import com.payu.otpassist.viewmodel.OtpAssistViewModel
import com.payu.otpassist.viewmodel.OtpAssistViewModelFactory
import com.payu.otpassist.widgets.LoadingDialog

/** Hosts a payment: shows what OtpAssistViewModel publishes and hands it the user's actions. */
class OtpAssistActivity : AppCompatActivity() {
    /**
     * Set in onCreate before any observer or the SMS receiver can use it.
     */
    private lateinit var viewModel: OtpAssistViewModel
    private lateinit var loader: LoadingDialog

    /** Reads the OTP from the bank's SMS, as the SMS Retriever hands it on, and submits it. */
    private val smsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val status = intent.extras?.get(SmsRetriever.EXTRA_STATUS) as Status?
            val otp = Regex("\\b\\d{4,8}\\b").find(intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE) ?: "")?.value
            // Submits only on a SUCCESS status with a 4 to 8 digit word in the SMS. "OTP 482913
            // valid 5 min" gives "482913", because "5" is too short to match.
            if (status?.statusCode == CommonStatusCodes.SUCCESS && otp != null) {
                findViewById<EditText>(R.id.otp_field).setText(otp)
                viewModel.submitOtp(otp, false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.payu_activity_otp_assist)
        // The provider keeps the same view model across recreation, which is why the payment is
        // started only when savedInstanceState is null.
        viewModel = ViewModelProvider(this, OtpAssistViewModelFactory(application)).get(OtpAssistViewModel::class.java)
        viewModel.activity = this
        loader = LoadingDialog(this, window.decorView)
        val status = findViewById<TextView>(R.id.otp_status)
        val hint = findViewById<TextView>(R.id.otp_hint)
        val timer = findViewById<TextView>(R.id.otp_timer)
        val otp = findViewById<EditText>(R.id.otp_field)
        val resend = findViewById<Button>(R.id.otp_resend)
        val bankPage = findViewById<WebView>(R.id.otp_bank_page)

        // Only the processing message also raises the loader. All of these texts share one status
        // view, and the latest value shown replaces the previous one.
        viewModel.processingMessage.observe(this) { status.text = it; loader.show() }
        viewModel.progressText.observe(this) { status.text = it }
        viewModel.responseData.observe(this) { status.text = it }
        viewModel.errorMessage.observe(this) { status.text = it }
        viewModel.otpHintText.observe(this) { hint.text = it }
        viewModel.tapToEnterText.observe(this) { timer.text = it }
        viewModel.paymentData.observe(this) {
            loader.dismiss()
            findViewById<View>(R.id.otp_entry).visibility = View.VISIBLE
            // The field is usable at once only when no waiting time is configured. Otherwise it
            // stays disabled until canEnterOtp enables it.
            otp.isEnabled = OtpAssistConfig.config?.waitingTime == null
            viewModel.startWaitingTimer()
        }
        viewModel.canEnterOtp.observe(this) { otp.isEnabled = it }
        viewModel.hideProgressFlag.observe(this) { loader.dismiss() }
        viewModel.otpResendEnabled.observe(this) { resend.isEnabled = it }
        viewModel.countdownText.observe(this) { resend.text = it }
        viewModel.toastMessage.observe(this) { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
        viewModel.completedFlag.observe(this) { finish() }
        viewModel.issuerUrl.observe(this) {
            loader.dismiss()
            bankPage.visibility = View.VISIBLE
            // issuerPostData must already hold a value when issuerUrl fires, because `!!` throws
            // otherwise. Its bytes are posted as the form body.
            bankPage.postUrl(it, viewModel.issuerPostData.value!!.toByteArray())
        }
        viewModel.acsTemplate.observe(this) {
            loader.dismiss()
            bankPage.visibility = View.VISIBLE
            // The ACS page is shown from the HTML string itself, with no encoding given.
            bankPage.loadData(it, "text/html", null)
        }
        viewModel.pollingActive.observe(this) {
            // Opens webUrl in a Custom Tab on the view model's session each time pollingActive
            // emits, whatever the value.
            CustomTabsIntent.Builder(viewModel.customTabsSession).build().launchUrl(this, Uri.parse(viewModel.webUrl))
        }

        findViewById<View>(R.id.otp_submit).setOnClickListener { viewModel.submitOtp(otp.text.toString(), true) }
        resend.setOnClickListener {
            // The resend request goes to acsUrl with the current referenceId. It is logged first
            // and then executed with the view model as the callback.
            val data = PayUNetworkData()
            data.url = viewModel.acsUrl
            data.request = "referenceId=${viewModel.referenceId}&resendOtp=true"
            data.type = "resend_otp"
            viewModel.logRequest(data.url, data.request, data.requestType)
            viewModel.networkHandler.executeApi(data, viewModel)
        }
        findViewById<View>(R.id.otp_cancel).setOnClickListener { viewModel.cancelPayTxn(true) }

        // The retriever is started before the receiver is registered, so the receiver is in place
        // before any SMS is delivered.
        SmsRetriever.getClient(this).startSmsRetriever()
        val filter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // From API 33 the exported flag must be passed. SEND_PERMISSION limits the senders to
        // those holding it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null, RECEIVER_EXPORTED)
        } else {
            registerReceiver(smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null)
        }
        // A recreated activity keeps the running payment instead of binding and starting again.
        if (savedInstanceState == null) {
            viewModel.bindCustomTabsService(this)
            viewModel.startPayment(OtpAssistConfig.config?.postData ?: "")
        }
    }

    /** The view model hands the payment's outcome back here ("response"): the session ends. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only an intent carrying "response" stops the timers.
        if (intent.hasExtra("response")) viewModel.cancelAllTimers()
    }

    override fun onDestroy() {
        // The loader is dismissed and the receiver released so the finishing activity leaves
        // neither behind.
        loader.dismiss()
        unregisterReceiver(smsReceiver)
        super.onDestroy()
    }
}
