package com.payu.ui

import com.payu.base.models.BaseApiLayer

/** Holds the API layer that the checkout's entry hands to the screens. */
object SdkUiInitializer {
    @JvmField
    var apiLayer: BaseApiLayer? = null

    fun getApiLayer(): BaseApiLayer? = apiLayer
}
