/*
 * Checks the form-encoded body that PaymentPostParamsBuilder makes for a card payment, read as
 * status, code and result joined by spaces, and the error it gives for a missing required field.
 */
package com.payu.paymentparamhelper;

import static org.junit.Assert.*;

import com.payu.threedsui.Merchant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentPostParamsBuilderTest {
    private static String post(PaymentRequestParams params) {
        PostData data = new PaymentPostParamsBuilder(params, "CC").getPaymentPostParams();
        return data.getStatus() + " " + data.getCode() + " " + data.getResult();
    }

    @Test
    public void encodesThePaymentWithItsHash() {
        PaymentRequestParams params = Merchant.params("K", "4012001111111111", "10.00");
        params.setTxnId("T1");
        params.setEmail("a+b@example.org");
        params.setUdf1("u 1");
        params.setHash("h");
        // The + and @ in the email are percent-encoded and the space in udf1 becomes +. Unset udf2
        // to udf5 are sent empty, and the mode CC fills both pg and bankcode.
        assertEquals("SUCCESS 0 key=K&txnid=T1&amount=10.00&productinfo=Book&firstname=Asha&email=a%2Bb%40example.org&hash=h"
                + "&udf1=u+1&udf2=&udf3=&udf4=&udf5=&pg=CC&bankcode=CC&ccnum=4012001111111111&ccexpmon=12&ccexpyr=2030&ccvv=123", post(params));
    }

    @Test
    public void namesTheFirstMissingField() {
        PaymentRequestParams params = Merchant.params("K", "4012001111111111", "10.00");
        // The checks show an order. With everything set but the hash, the code is 103. A blank cvv
        // turns it into 101 even though the hash is still missing. A null key then wins with 102.
        assertEquals("ERROR 103 hash cannot be null or empty", post(params));
        params.setCvv("");
        assertEquals("ERROR 101 Card details cannot be null or empty", post(params));
        params.setKey(null);
        assertEquals("ERROR 102 Merchant key cannot be null or empty", post(params));
    }
}
