package com.payu.threeDS2.utils

import com.payu.threedsbase.data.WarningData
import com.payu.threedsbase.enums.WarningSeverity

/**
 * Maps the 3DS SDK's security warnings to WarningData.
 */
object WarningMapper {
    fun toWarnings(warnings: List<com.wibmo.threeds2.sdk.Warning>): List<WarningData> = warnings.map {
        // valueOf needs an exact constant name. A severity named other than LOW, MEDIUM or HIGH
        // throws IllegalArgumentException.
        WarningData(it.a(), it.b(), WarningSeverity.valueOf(it.c().name))
    }
}
