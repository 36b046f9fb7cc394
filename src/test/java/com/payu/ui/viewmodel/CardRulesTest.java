/*
 * Checks the card rules on one shared instance: finding the scheme from the number's prefix,
 * number validity by length and checksum, the length of the number as shown with separators, CVV
 * length per scheme, a month/year expiry against today's date, and the Utils card-number and PAN
 * checks.
 */
package com.payu.ui.viewmodel;

import static org.junit.Assert.*;

import com.payu.base.models.CardScheme;
import com.payu.ui.model.utils.Utils;

import org.junit.Test;

import java.util.Calendar;

/** The card rules the card screens rest on: scheme, number, lengths, expiry, CVV, and the Bajaj and PAN checks. */
public class CardRulesTest {
    private final CardRules rules = CardRules.INSTANCE;

    @Test
    public void theSchemeComesFromTheLongestBinPrefix() {
        // A single "4" already resolves to a scheme, while "3" gives null because several schemes
        // begin with 3 and need more digits to tell apart.
        assertEquals(CardScheme.VISA, rules.scheme("4"));
        assertNull(rules.scheme("3"));
        assertEquals(CardScheme.AMEX, rules.scheme("37"));
        assertEquals(CardScheme.DINR, rules.scheme("301"));
        assertEquals(CardScheme.JCB, rules.scheme("3530"));
        // The prefix 2720 matches but 2721 returns null, so the range that holds 2720 ends there.
        assertEquals(CardScheme.MAST, rules.scheme("2720"));
        assertNull(rules.scheme("2721"));
        assertEquals(CardScheme.RUPAY, rules.scheme("6070"));
        assertEquals(CardScheme.MAES, rules.scheme("6304"));
        // The longest matching prefix wins, so this ten-digit prefix resolves to a scheme of its
        // own.
        assertEquals(CardScheme.SODEXO, rules.scheme("6375130000"));
    }

    @Test
    public void aNumberIsValidAtItsSchemesLengthAndLuhnSum() {
        assertTrue(rules.isValidNumber("4111111111111111"));
        assertTrue(rules.isValidNumber("378282246310005"));
        assertTrue(rules.isValidNumber("30569309025904"));
        // A changed last digit fails the checksum, and a number one digit short or one digit over
        // its scheme's length fails even before the sum.
        assertFalse(rules.isValidNumber("4111111111111112"));
        assertFalse(rules.isValidNumber("411111111111111"));
        assertFalse(rules.isValidNumber("3782822463100050"));
        // A scheme unknown here is checked by length and sum alone.
        assertTrue(rules.isValidNumber("2030400000000002"));
        // While the number is incomplete it shows an error only when the flag is true, a full
        // number with a bad sum is an error either way, and an empty number is never an error.
        assertFalse(rules.numberError("4111", false));
        assertTrue(rules.numberError("4111", true));
        assertTrue(rules.numberError("4111111111111112", false));
        assertFalse(rules.numberError("", true));
    }

    @Test
    public void lengthsOnScreenAndCvvFollowTheScheme() {
        // Each result is the digit count plus its separators: 15 + 2 = 17, 16 + 3 = 19, and 12
        // digits with no scheme give 12 + 2 = 14.
        assertEquals(17, rules.groupedLength(15, CardScheme.AMEX));
        assertEquals(19, rules.groupedLength(16, CardScheme.VISA));
        assertEquals(14, rules.groupedLength(12, null));
        assertTrue(rules.isValidCvv("1234", CardScheme.AMEX));
        assertFalse(rules.isValidCvv("123", CardScheme.AMEX));
        assertFalse(rules.isValidCvv("1234", CardScheme.VISA));
        // A non-digit fails even when no scheme is known.
        assertFalse(rules.isValidCvv("12a", null));
    }

    @Test
    public void anExpiryIsAMonthThatHasNotPassed() {
        Calendar now = Calendar.getInstance();
        // Calendar months count from zero, hence the + 1, and the year keeps only two digits,
        // giving the "MM/YY" form the rule reads.
        String thisMonth = String.format("%02d/%02d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR) % 100);
        // Stepping back one month also crosses the year in January, so this case is built
        // correctly in every month.
        now.add(Calendar.MONTH, -1);
        String lastMonth = String.format("%02d/%02d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR) % 100);
        assertTrue(rules.isValidExpiry(thisMonth));
        assertFalse(rules.isValidExpiry(lastMonth));
        // Month 00 and month 13 are both rejected, and a one-digit month without its leading zero
        // fails the format.
        assertFalse(rules.isValidExpiry("00/35"));
        assertFalse(rules.isValidExpiry("13/35"));
        assertFalse(rules.isValidExpiry("1/35"));
    }

    @Test
    public void bajajCardPanAndMobileChecks() {
        // The card check takes exactly sixteen digits: fifteen digits fail, and so does a letter
        // in place of the last digit.
        assertTrue(Utils.INSTANCE.isValidBajajcardNumber("2030400000000004"));
        assertFalse(Utils.INSTANCE.isValidBajajcardNumber("203040000000000"));
        assertFalse(Utils.INSTANCE.isValidBajajcardNumber("203040000000000A"));
        // The PAN check takes five upper-case letters, four digits and one upper-case letter;
        // lower case fails, and so does a digit in the fifth place.
        assertTrue(Utils.INSTANCE.isValidPanNumber("ABCDE1234F"));
        assertFalse(Utils.INSTANCE.isValidPanNumber("abcde1234f"));
        assertFalse(Utils.INSTANCE.isValidPanNumber("ABCD12345F"));
        // Ten digits pass as a mobile number, and five do not.
        assertTrue(rules.isValidMobile("9876543210"));
        assertFalse(rules.isValidMobile("98765"));
    }
}
