/*
 * The value kinds that h.u reports for a key; missing keys give Null.
 */
package com.facebook.react.bridge;

public enum j {
    Null, Boolean, Number, String, Map, Array
}
