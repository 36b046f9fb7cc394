package com.payu.ui.model.listeners

import android.view.View
import com.payu.ui.model.models.VerificationResult
import com.payu.ui.view.customViews.VerificationBottomSheet

/** Verifies what the sheet holds, then answers through the builder's onResult. */
interface BottomSheetVerificationListener {
    fun onClick(view: View, builder: VerificationBottomSheet.PhoneUpiVerificationBuilder)
}

/**
 * Takes the outcome of one verification made from the bottom sheet.
 */
interface VerificationResultListener {
    fun onResult(result: VerificationResult)
}
