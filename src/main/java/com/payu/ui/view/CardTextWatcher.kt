/*
 * Reformats an EditText's text as the user types. Card-number style fields get digit groups split
 * by a separator, and the expiry field gets month checks and a "/" after the month.
 * afterTextChanged does the work, while beforeTextChanged only records the old length so that
 * deletions can be told apart from insertions. Each rewrite detaches this watcher first and
 * reattaches it afterwards, so setText does not re-enter afterTextChanged. After every change, the
 * resulting text is passed to the InputChangeListener along with the field's id.
 */
package com.payu.ui.view

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.payu.ui.R
import com.payu.ui.model.utils.Utils
import com.payu.ui.view.fragments.InputChangeListener

class CardTextWatcher constructor(
    var editText: EditText?,
    val groupSize: Int,
    val separator: Char,
    val listener: InputChangeListener?
) : TextWatcher {

    /**
     * Length of the last formatted text. Comparing it with the new length tells whether the cursor
     * should move forward or back past a separator.
     */
    var previousLength: Int = 0
    /**
     * Refreshed only for the R.id.et_add_card field; for other fields it keeps whatever value it
     * last had.
     */
    var isAmex: Boolean = false
    /**
     * Matches a digit string starting with 34 or 37.
     */
    val amexPattern = "^3[47][\\d]+"
    var lengthBeforeChange = 0  // Store the length of text before change

    /**
     * Returns an empty string for empty input or for input that already holds the separator.
     * Non-Amex digits get a separator after every groupSize - 1 digits, so with groupSize 5 and a
     * space, "4111111111111111" becomes "4111 1111 1111 1111". Amex digits are split after the 4th
     * and 10th digits, giving groups of 4, 6 and 5. The index != length check keeps a separator
     * off the end.
     */
    fun applySeparators(digits: CharSequence?): String {
        var index = 0
        val sb = StringBuilder()
        if (!TextUtils.isEmpty(digits) && digits?.contains(separator.toString(), true) == false) {
            val length = digits.length
            for (c in digits) {
                index++
                sb.append(c)
                if (isAmex) {
                    if ((index == 4 || index == 10) && index != length) {
                        sb.append(separator)
                    }
                } else if (index % (groupSize - 1) == 0 && index != length) {
                    sb.append(separator)
                }
            }
            return sb.toString()
        }
        return ""
    }

    override fun afterTextChanged(s: Editable) {
        if (editText?.id != R.id.etExpiry) {  // Fields other than the expiry date
            // Handle text change for other EditText instances
            if(s.isNotEmpty()){
                // A NUL separator turns grouping off and passes the raw text on.
                if (separator != '\u0000') {
                    var displayString: String
                    var cursorPosition: Int?
                    val withoutSpaces = s.toString().replace("\\s".toRegex(), "")

                    if (editText?.id == R.id.et_add_card) {
                        isAmex = Regex(amexPattern).matches(withoutSpaces)
                    }
                    // Whitespace is stripped first, so each pass regroups from bare digits.
                    displayString = applySeparators(withoutSpaces)
                    cursorPosition = editText?.selectionStart
                    editText?.removeTextChangedListener(this)
                    editText?.setText(displayString)
                    val length = displayString.length
                    // The cursor is adjusted only when it is not at the end. For Amex, positions 5
                    // and 12 sit just after the two separators, and 15 is moved to the end. For
                    // other cards, a multiple of groupSize sits just after a separator. Grown text
                    // moves the cursor one step further and shrunk text one step back, so it stays
                    // on the correct side of the separator.
                    if (cursorPosition != length && length > 0) {
                        if (isAmex) {
                            if ((cursorPosition == 5 || cursorPosition == 12)) {
                                if (length > previousLength) {
                                    cursorPosition = cursorPosition!! + 1
                                } else if (length < previousLength) {
                                    cursorPosition = cursorPosition!! - 1
                                }
                            } else if (cursorPosition == 15) {
                                cursorPosition = length
                            }
                        } else {
                            if (cursorPosition!! > 0 && cursorPosition % groupSize == 0) {
                                if (length > previousLength) {
                                    cursorPosition += 1
                                } else if (
                                    length < previousLength
                                    ) {
                                    cursorPosition -= 1
                                }
                            }
                        }
                        editText?.setSelection(cursorPosition!!)
                    } else {
                        editText?.setSelection(editText?.text?.length ?: 0)
                    }
                    editText?.addTextChangedListener(this)
                    // Stored after formatting so the next change compares against the displayed
                    // length.
                    previousLength = length
                    listener?.onInputChanged(displayString, editText?.id ?: View.NO_ID)
                } else {
                    listener?.onInputChanged(s.toString(), editText?.id ?: View.NO_ID)
                }
            } else {
                // Resetting on empty text lets the next entry count as growth.
                previousLength = 0
                listener?.onInputChanged(s.toString(), editText?.id ?: View.NO_ID)
            }
        } else {
            // Handle the logic for etExpiry here
            editText?.removeTextChangedListener(this)  // Disable the listener to prevent infinite loop

            // lengthBeforeChange comes from beforeTextChanged, so a shorter text here means a
            // deletion.
            if (lengthBeforeChange > 0 && lengthBeforeChange > s.length) {
                // Text got shorter (deletion): re-insert "/" if it is missing
                formatExpiry(s)
            } else {
                // Text has increased (new character entered)
                when {
                    // A full five-character value whose first two characters are not a valid month
                    // loses those two characters.
                    s.length == 5 -> {
                        val month = s.subSequence(0, 2).toString()
                        if (!isValidMonth(month)) {
                            s.replace(0, 2, "")
                        }
                    }

                    // The third character triggers the slash, so "123" becomes "12/3". A bad month
                    // such as "13" clears the field instead.
                    s.length == 3 -> {
                        val month = s.subSequence(0, 2).toString()
                        if (isValidMonth(month)) {
                            val updatedValue = insertSlash(s.toString())
                            editText?.setText(updatedValue)
                            editText?.setSelection(updatedValue.length)
                        } else {
                            editText?.text?.clear()
                        }
                    }

                    // A single digit must be 0 or 1 and two digits must be a month from 01 to 12,
                    // or the field is cleared.
                    s.length < 3 -> {
                        if (!isValidMonth(s.toString())) {
                            editText?.text?.clear()
                        }
                    }
                }
            }
            // Reports the field's current text, which already includes any rewrite made above.
            listener?.onInputChanged(editText?.text.toString(), editText?.id ?: View.NO_ID)
            editText?.addTextChangedListener(this)  // Re-enable the listener
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        lengthBeforeChange = s?.length ?: 0  // Save current length before change
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    // Method to insert "/" after the second digit
    fun insertSlash(input: String): String {
        // The slash goes in once, before the third character, so "1226" gives "12/26". Input of
        // two characters or fewer comes back unchanged.
        val formatted = StringBuilder()
        var count = 0

        for (char in input) {
            if (count == 2) {
                formatted.append("/")  // Insert "/" after two characters
            }
            formatted.append(char)
            count++
        }

        return formatted.toString()
    }

    // Format method is called when the format needs to be reapplied
    fun formatExpiry(s: Editable) {
        // Only if there's no "/" in the string
        if (s.indexOf("/", 0, true) == -1 && s.length > 2) {
            // Runs only when the slash is missing and more than two characters remain. A valid
            // month gets the slash back; otherwise the field is cleared.
            val month = s.subSequence(0, 2).toString()
            if (isValidMonth(month)) {
                val updatedValue = insertSlash(s.toString())
                editText?.setText(updatedValue)
                editText?.setSelection(updatedValue.length)
            } else {
                editText?.text?.clear()
            }
        }
    }

    fun isValidMonth(month: String): Boolean {
        // A single digit passes only when it is 0 or 1, the only digits that can begin a month,
        // and only when Utils.isValidNumberFormat accepts it.
        if (Utils.isValidNumberFormat(month) && (month.length == 1)) {
            return month.toInt() < 2
        }
        // Two digits pass when they are a month from 01 to 12.
        return Utils.isValidNumberFormat(month) && (month.length == 2) && (month.toInt() in 1..12)
    }
}
