package com.payu.otpassist;

/** The string resources the Java classes use, from aapt's R. */
public final class OtpResourceIds {
    public static final int payu_otp_resend_otp = R.string.payu_otp_resend_otp;
    public static final int payu_confirming_your_payment_with_delay = R.string.payu_confirming_your_payment_with_delay;
}
