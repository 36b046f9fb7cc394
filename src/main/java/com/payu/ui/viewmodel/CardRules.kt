package com.payu.ui.viewmodel

import com.payu.base.models.CardScheme
import java.util.Calendar

/** The rules both card view models apply: the scheme from the number's BIN, its lengths, Luhn, expiry and CVV. */
internal object CardRules {
    /**
     * Order does not matter: scheme() picks the longest matching prefix. For example, "5081…" is
     * RuPay ("508") rather than Maestro ("50"), and "637513…" is Sodexo rather than Maestro
     * ("63").
     */
    private val bins: List<Pair<String, CardScheme>> =
        listOf("637513" to CardScheme.SODEXO, "34" to CardScheme.AMEX, "37" to CardScheme.AMEX, "4" to CardScheme.VISA) +
            listOf("36", "38", "39").map { it to CardScheme.DINR } + (300..305).map { "$it" to CardScheme.DINR } +
            (3528..3589).map { "$it" to CardScheme.JCB } +
            ((51..55) + (2221..2720)).map { "$it" to CardScheme.MAST } +
            listOf("508", "60", "65", "81", "82").map { it to CardScheme.RUPAY } +
            listOf("50", "56", "57", "58", "63", "67").map { it to CardScheme.MAES }

    /** The scheme whose longest BIN prefix the digits start with, or null. */
    fun scheme(digits: String): CardScheme? = bins.filter { digits.startsWith(it.first) }.maxByOrNull { it.first.length }?.second

    /**
     * An unknown BIN (null) is allowed Maestro's 19 digits.
     */
    fun maxLength(scheme: CardScheme?) = when (scheme) {
        CardScheme.AMEX -> 15
        CardScheme.DINR -> 14
        CardScheme.MAES, null -> 19
        else -> 16
    }

    /**
     * Maestro and unknown schemes accept 12 to 19 digits. Every other scheme needs exactly its
     * maximum length.
     */
    private fun minLength(scheme: CardScheme?) = if (scheme == CardScheme.MAES || scheme == null) 12 else maxLength(scheme)

    fun isValidNumber(digits: String): Boolean {
        val scheme = scheme(digits)
        // Luhn runs only after the length and digit checks pass. From the right, every second
        // digit is doubled and its digits are summed (8 doubles to 16, which counts as 7).
        // "4111111111111111" sums to 30, so it is valid.
        return digits.length in minLength(scheme)..maxLength(scheme) && digits.all { it.isDigit() } &&
            digits.reversed().mapIndexed { i, c -> (c - '0') * (1 + i % 2) }.sumOf { it / 10 + it % 10 } % 10 == 0
    }

    /** The card error: for a number as long as its scheme allows, or any number once the field is left. */
    fun numberError(digits: String, left: Boolean) =
        digits.isNotEmpty() && (left || digits.length >= maxLength(scheme(digits))) && !isValidNumber(digits)

    /** Characters on screen for so many digits: groups of four, Amex as 4-6-5. */
    fun groupedLength(digits: Int, scheme: CardScheme?) = if (scheme == CardScheme.AMEX) digits + 2 else digits + (digits - 1) / 4

    /**
     * Unknown schemes expect 3 digits.
     */
    fun cvvLength(scheme: CardScheme?) = if (scheme == CardScheme.AMEX) 4 else 3

    fun isValidCvv(cvv: String, scheme: CardScheme?) = cvv.length == cvvLength(scheme) && cvv.all { it.isDigit() }

    /** "MM/YY" with a month from 01 to 12 that has not passed. */
    fun isValidExpiry(expiry: String): Boolean {
        // Exactly two digits, a slash and two digits: "1/25" and "01/2025" both fail.
        val parts = Regex("(\\d\\d)/(\\d\\d)").matchEntire(expiry)?.groupValues ?: return false
        val month = parts[1].toInt()
        val now = Calendar.getInstance()
        // Both sides count months since year 0, and YY is read as 20YY. Calendar.MONTH is
        // zero-based, hence the +1. The current month still passes: in March 2027, "03/27" gives
        // 2027*12+3 on both sides.
        return month in 1..12 && (2000 + parts[2].toInt()) * 12 + month >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1
    }

    /**
     * Exactly ten digits, with no country code, spaces or sign.
     */
    fun isValidMobile(number: String) = Regex("\\d{10}").matches(number)
}
