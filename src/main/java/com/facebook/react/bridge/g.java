/*
 * Holds a JSON array apart from its own list contents, which stay separate; a() reads integers
 * from the array only.
 */
package com.facebook.react.bridge;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

public class g extends ArrayList<Object> {
    private JSONArray array;

    public g(JSONArray array) {
        this.array = array;
    }

    public int a(int index) throws JSONException {
        return this.array.getInt(index);
    }
}
