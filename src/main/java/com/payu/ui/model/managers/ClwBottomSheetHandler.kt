/*
 * Fills the sheet's views when the sheet is inflated and wires its button. The sheet stays open
 * until a positive amount is entered. Then it is dismissed, and only after that is the amount
 * handed to loadAmount.
 */
package com.payu.ui.model.managers

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.payu.ui.R
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet

/**
 * The Sodexo "load & pay" sheet: shows the card's balance, takes the amount to load (at first what
 * the balance lacks) and hands it back through loadAmount.
 */
class ClwBottomSheetHandler(
    private val context: Context?,
    private val loadAmount: (Double) -> Unit,
    private val bankName: String?,
    private val balance: Double,
    private val payableAmount: String
) : RoundedCornerBottomSheet.OnBottomSheetListener {

    override fun getInflatedView(view: View, bottomSheet: RoundedCornerBottomSheet) {
        // An unparsable payable amount counts as 0. Example: payable "500" with a balance of 320.0
        // gives a shortfall of 180.0.
        val shortfall = (payableAmount.toDoubleOrNull() ?: 0.0) - balance
        view.findViewById<TextView>(R.id.tvClwBalance)?.text =
            context?.getString(R.string.payu_clw_balance, bankName.orEmpty(), Utils.formatAmount(balance.toString()))
        val amountField = view.findViewById<EditText>(R.id.etLoadAmount)
        amountField?.setText(String.format(java.util.Locale.ENGLISH, "%.2f", shortfall.coerceAtLeast(0.0)))
        view.findViewById<Button>(R.id.btnLoadAndPay)?.setOnClickListener {
            val amount = amountField?.text?.toString()?.toDoubleOrNull()
            // An empty, unparsable, zero or negative amount keeps the sheet open and shows an
            // error.
            if (amount != null && amount > 0) {
                // The sheet closes before the callback runs, so the callback may open the next
                // screen.
                bottomSheet.dismiss()
                loadAmount(amount)
            } else {
                amountField?.error = context?.getString(R.string.payu_invalid_amount)
            }
        }
    }

    override fun handleBottomSheetClose() {}
}
