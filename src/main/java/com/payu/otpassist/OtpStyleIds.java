package com.payu.otpassist;

public final class OtpStyleIds {
    public static final int Theme_AppCompat_Light_NoActionBar = R.style.Theme_AppCompat_Light_NoActionBar;
}
