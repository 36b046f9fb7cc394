/*
 * Builds the four screen view models by matching the requested class, and passes each one the same
 * application and data map.
 */
package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Makes the screens' view models with the application and the screen's data. */
class ViewModelFactory(private val application: Application, private val data: Map<String, Any?>) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
        NetBankingViewModel::class.java -> NetBankingViewModel(application, data)
        WalletViewModel::class.java -> WalletViewModel(application, data)
        AccountDetailsViewModel::class.java -> AccountDetailsViewModel(application, data)
        AddCardViewModel::class.java -> AddCardViewModel(application, data)
        else -> throw IllegalArgumentException("Unknown view model ${modelClass.name}")
    } as T
}
