/*
 * A list that takes maps and strings, built over an empty JSON array.
 */
package com.facebook.react.bridge;

import org.json.JSONArray;

public class k extends g {

    public void c(m map) {
        this.add(map);
    }

    public k() {
        super(new JSONArray());
    }

    public void d(String str) {
        this.add(str);
    }
}
