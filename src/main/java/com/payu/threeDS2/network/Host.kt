package com.payu.threeDS2.network

import android.app.Activity
import com.payu.threeDS2.config.SdkConfig

/**
 * Where the requests run: the merchant's activity (for logging) and the SDK config, which picks
 * the production or the test addresses.
 */
class Host(val activity: Activity?, private val config: SdkConfig) {
    /**
     * ThreeDsSdk reads this to initialise the outside 3DS SDK with the same config.
     */
    fun getConfig(): SdkConfig = config
}
