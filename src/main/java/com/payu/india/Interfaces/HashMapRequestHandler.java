/*
 * Contract for code that takes a string parameter map and reports back through an
 * OnVerifiedListener.
 */
package com.payu.india.Interfaces;

import java.util.HashMap;

public interface HashMapRequestHandler {
    void execute(HashMap<String, String> params, OnVerifiedListener onVerifiedListener);
}
