package com.payu.otpassist

/** The merchant's settings for one payment. */
class PayUOtpAssistConfig {
    /** The payment's form data, e.g. "key=..&txnid=..&amount=..&ccnum=..". */
    var postData: String? = null

    /** The gateway's payment address; it ends with "/", as the cancel addresses are built on it. */
    var paymentUrl: String? = null
    var isProduction: Boolean = false
    var shouldShowSecureWebView: Boolean = false

    /** Milliseconds before the OTP may be typed by hand; null allows it at once. */
    var waitingTime: Long? = null
    var shouldVibrateAfterPaymentSuccess: Boolean = false
}
