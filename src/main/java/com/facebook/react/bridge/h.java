/*
 * Wraps a JSONObject to answer typed lookups by key and to convert the whole object into plain
 * Java collections. Most getters use the opt methods, so an absent key gives a default or null
 * instead of an exception; q and y can throw. toMap and toList call each other, so nested objects
 * become HashMaps and nested arrays become Lists at any depth. The map inherited from l is
 * separate from the wrapped JSON.
 */
package com.facebook.react.bridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class h extends l {
    private JSONObject json;

    public h(JSONObject object) {
        this.json = object;
    }

    /**
     * Converts element by element and keeps the order; scalar values pass through unchanged.
     */
    private static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList();

        for(int i = 0; i < array.length(); ++i) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray)value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject)value);
            }

            list.add(value);
        }

        return list;
    }

    /**
     * The order of the keys is not kept. For example {"a":[1,{"b":2}]} becomes a map from a to a
     * List holding 1 and a map from b to 2.
     */
    private static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap();
        Iterator<String> keys = object.keys();

        while(keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            if (value instanceof JSONArray) {
                value = toList((JSONArray)value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject)value);
            }

            map.put(key, value);
        }

        return map;
    }

    public g k(String key) {
        // Yields null when the key is absent or does not hold an array; otherwise returns a new g
        // around that array.
        return this.json.optJSONArray(key) == null || this.json.optJSONArray(key) == JSONObject.NULL ? null : new g(this.json.optJSONArray(key));
    }

    /**
     * A value stored as a Double is refused with a plain Exception rather than truncated.
     * Otherwise getInt converts, so a numeric string such as "7" gives 7, and a missing key throws
     * JSONException.
     */
    public Integer q(String key) throws Exception {
        if (this.json.opt(key) instanceof Double) {
            throw new Exception("We've got a double here");
        } else {
            return this.json.getInt(key);
        }
    }

    /**
     * Yields null when the key is absent or does not hold an object; otherwise wraps the nested
     * object in a new h.
     */
    public h s(String key) {
        return this.json.optJSONObject(key) == null || this.json.optJSONObject(key) == JSONObject.NULL ? null : new h(this.json.optJSONObject(key));
    }

    public String t(String key) {
        // optString turns present values into strings, so the number 3 becomes "3"; absent keys
        // and JSON null give null.
        return this.v(key) ? this.json.optString(key) : null;
    }

    /**
     * Checks run in a fixed order: Boolean, array, Number, Map or JSONObject, String. A missing
     * key (JSONException from get) and any other value, JSONObject.NULL included, map to j.Null.
     */
    public j u(String key) {
        try {
            Object value = this.json.get(key);
            if (value instanceof Boolean) {
                return j.Boolean;
            }

            if (value instanceof JSONArray) {
                return j.Array;
            }

            if (value instanceof Number) {
                return j.Number;
            }

            if (!(value instanceof Map) && !(value instanceof JSONObject)) {
                if (value instanceof String) {
                    return j.String;
                }
            } else {
                return j.Map;
            }
        } catch (JSONException exception) {
            return j.Null;
        }

        return j.Null;
    }

    public i x() {
        // The returned cursor shares this single key iterator, so each a() consumes one key; check
        // b() first, because a() past the end throws NoSuchElementException.
        final Iterator<String> keys = this.json.keys();
        return new i() {
            @Override
            public String a() {
                return keys.next();
            }

            @Override
            public boolean b() {
                return keys.hasNext();
            }
        };
    }

    public h(Map<String, Object> map) {
        this.json = new JSONObject(map);
    }

    /**
     * optBoolean gives false for an absent key or a value that is not a boolean.
     */
    public boolean l(String key) {
        return this.json.optBoolean(key);
    }

    public float n(String key) {
        // optDouble gives NaN for an absent key or a value that is not numeric, and the cast keeps
        // it NaN.
        return (float)this.json.optDouble(key);
    }

    public boolean v(String key) {
        // True only when the key exists and its value is not JSON null.
        return this.json.opt(key) != null && !this.json.isNull(key);
    }

    /**
     * Builds a fresh nested structure through toMap, so changes to the result do not reach the
     * wrapped JSON.
     */
    public HashMap y() throws JSONException {
        return toMap(json);
    }
}
