/*
 * Compile-time string constants, so each is inlined where it is used. Each value is the lowercase
 * form of its constant's name.
 */
package com.payu.otpassist.utils

/** Keys of the analytics events and the names of the events' values. */
object Constants {
    const val EVENT_KEY = "event_key"
    const val VALUE = "value"
    const val TIMESTAMP = "timestamp"
    const val VERSION_CODE = "version_code"
    const val OTP_SUBMIT_MANUALLY = "otp_submit_manually"
    const val OTP_SUBMIT_AUTO = "otp_submit_auto"
    const val OTP_RESEND = "otp_resend"
    const val NATIVE_FLOW = "native_flow"
    const val PAYMENT_OPTION = "payment_option"
    const val WEB_FLOW_THROUGH_ISSUER_URL = "web_flow_through_issuer_url"
    const val WEB_FLOW_THROUGH_ACS_TEMPLATE = "web_flow_through_acs_template"
    const val OTP_ASSIST_SHOULD_HANDLE_FALLBACK = "otp_assist_should_handle_fallback"
}
