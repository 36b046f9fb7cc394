package com.payu.cardscanner;

import android.content.Context;
import android.widget.Toast;

import com.payu.cardscanner.callbacks.PayUCardListener;

/**
 * Stand-in for the card-scanner add-on, which reads a card with the device's camera: there is no
 * camera here, so opening it only says that scanning is not available.
 */
public final class PayU {
    private PayU() {
    }

    public static void openScanner(Context context, PayUCardListener listener) {
        Toast.makeText(context, "Card scanner: no camera on this device", Toast.LENGTH_SHORT).show();
    }
}
