package com.payu.otpassist;

public final class OtpLayoutIds {
    public static final int payu_prog_dialog_otpassist = R.layout.payu_prog_dialog_otpassist;
}
