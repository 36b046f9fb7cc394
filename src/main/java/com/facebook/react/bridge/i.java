/*
 * Key cursor: a() returns the next key, and b() reports whether one remains.
 */
package com.facebook.react.bridge;

public interface i {
    public String a();

    public boolean b();
}
