package com.payu.otpassist

/** The running payment's settings and the merchant's callback, shared by the flow's classes. */
object OtpAssistConfig {
    /**
     * Both are set by PayUOtpAssist.open before OtpAssistActivity starts.
     */
    @JvmField
    var config: PayUOtpAssistConfig? = null

    @JvmField
    var callback: PayUOtpAssistCallback? = null
}
