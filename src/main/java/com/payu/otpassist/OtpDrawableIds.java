package com.payu.otpassist;

public final class OtpDrawableIds {
    public static final int payu_loader = R.drawable.payu_loader;
}
