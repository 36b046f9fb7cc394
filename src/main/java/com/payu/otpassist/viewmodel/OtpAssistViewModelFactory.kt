/*
 * Creates the view model for any requested class. It passes the application and the process-wide
 * PAYU_ANALYTICS queue from the analytics factory.
 */
package com.payu.otpassist.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.payu.payuanalytics.analytics.factory.a
import com.payu.payuanalytics.analytics.model.c

/** Builds OtpAssistViewModel with the analytics queue its events go to. */
class OtpAssistViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        OtpAssistViewModel(application, a(application).a(c.PAYU_ANALYTICS)) as T
}
