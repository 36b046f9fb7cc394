/*
 * Callback interface that receives a String-to-String HashMap once verification finishes.
 */
package com.payu.india.Interfaces;

import java.util.HashMap;

public interface OnVerifiedListener {
    void onVerified(HashMap<String,String> hash);
}
