package com.payu.threeDS2.config

/**
 * Defaults of the 3DS SDK config: the challenge time-out in minutes.
 */
object ConfigDefaults {
    const val challengeTimeoutMinutes = 5
}
