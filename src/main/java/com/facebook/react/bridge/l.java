/*
 * HashMap from string keys to values, with one put method per value kind; each overwrites any
 * existing entry. i(key) stores an explicit null, so the key is present with no value.
 */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.List;

public class l extends HashMap<String,Object> {

    public void a(String key, k array) {
        this.put(key,array);
    }

    public void b(String key, List<Object> list) {
        this.put(key, list);
    }

    public void c(String key, Boolean value) {
        this.put(key, value);
    }

    public void d(String key, double value) {
        this.put(key, value);
    }

    public void f(String key, Integer value) {
        this.put(key, value);
    }

    public void g(String key, l value) {
        this.put(key, value);
    }

    public void i(String key) {
        this.put(key, null);
    }

    public void j(String key, String value) {
        this.put(key, value);
    }
}
