/*
 * Factories that return a new, empty k list or l map on each call.
 */
package com.facebook.react.bridge;

public class b {
    public static k a() {
        return new k();
    }

    public static l b() {
        return new l();
    }
}
