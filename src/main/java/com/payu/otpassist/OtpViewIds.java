package com.payu.otpassist;

public final class OtpViewIds {
    public static final int tvMessage = R.id.tvMessage;
    public static final int upi_payu_loader = R.id.upi_payu_loader;
}
