/*
 * Plain JUnit tests pin down the value behaviour of Event and Encoding through their factory
 * methods and accessors.
 */
package com.google.android.datatransport;

import static org.junit.Assert.*;

import org.junit.Test;

public class EventTest {

    @Test
    public void factoriesSetPriorityPayloadAndProductData() {
        ProductData product = new ProductData(9);
        Event<String> plain = Event.e("p");
        // The three factories are expected to differ only in priority and product data. e and f
        // give the default priority and g the highest; only f sets product data.
        Event<String> withProduct = Event.f("p", product);
        Event<String> urgent = Event.g("p");

        assertNull(plain.a());
        assertEquals("p", plain.b());
        assertEquals(Priority.DEFAULT, plain.c());
        assertNull(plain.d());
        assertEquals(product, withProduct.d());
        assertEquals(Priority.DEFAULT, withProduct.c());
        assertEquals(Priority.HIGHEST, urgent.c());

        // Equality and hash codes follow the contents, so two events built the same way are equal.
        // A null payload is expected to throw NullPointerException.
        assertEquals(Event.e("p"), plain);
        assertEquals(Event.e("p").hashCode(), plain.hashCode());
        assertNotEquals(plain, urgent);
        assertNotEquals(plain, withProduct);
        assertThrows(NullPointerException.class, () -> Event.e(null));
    }

    @Test
    public void encodingGoesByName() {
        // Encodings are expected to compare by name alone, and a null name to throw
        // NullPointerException.
        assertEquals("json", Encoding.b("json").a());
        assertEquals(Encoding.b("json"), Encoding.b("json"));
        assertEquals(Encoding.b("json").hashCode(), Encoding.b("json").hashCode());
        assertNotEquals(Encoding.b("json"), Encoding.b("proto"));
        assertThrows(NullPointerException.class, () -> Encoding.b(null));
    }
}
