/*
 * Plain JUnit tests check the shared PaymentFilters instance: filtering products against a set of
 * codes, and the allow-list of payment states.
 */
package com.payu.checkoutpro.handlers;

import static org.junit.Assert.*;

import com.payu.india.Model.PaymentProductDetails;
import com.payu.india.Model.PaymentStateInfo;

import org.junit.Test;

import java.util.ArrayList;

public class PaymentFiltersTest {

    private static PaymentProductDetails product(String value) {
        PaymentProductDetails product = new PaymentProductDetails();
        product.setValue(value);
        return product;
    }

    /**
     * Wraps a state string in a PaymentStateInfo, so each assertion below tests one value.
     */
    private static boolean allowed(String state) {
        PaymentStateInfo info = new PaymentStateInfo();
        info.setState(state);
        return PaymentFilters.INSTANCE.isAllowedState(info);
    }

    @Test
    public void filterProductsKeepsInPlaceOnlyTheCodesInTheCriteria() {
        ArrayList<PaymentProductDetails> products = new ArrayList<>();
        products.add(product("NB"));
        products.add(product("CARD"));
        products.add(product("WALLET"));
        // The list is filtered in place. Of NB, CARD and WALLET, only CARD appears among the
        // criteria and stays; UPI in the criteria adds nothing.
        PaymentFilters.INSTANCE.filterProducts(products, new String[]{"CARD", "UPI"});
        assertEquals(1, products.size());
        assertEquals("CARD", products.get(0).getValue());
        // Empty criteria remove every remaining product.
        PaymentFilters.INSTANCE.filterProducts(products, new String[0]);
        assertTrue(products.isEmpty());
    }

    @Test
    public void onlyTheDefaultIntentAndVpaStatesAreAllowed() {
        assertTrue(allowed("Default"));
        assertTrue(allowed("INTENT"));
        assertTrue(allowed("VPAEligibility"));
        assertFalse(allowed("MobileEligibility"));
        // Only the three listed strings pass; another state and a null state are both refused.
        assertFalse(allowed(null));
    }
}
