package com.payu.india.Model;

import org.json.JSONObject;

/**
 * Part of an offer request body; it carries no fields of its own yet, so its JSON is empty.
 */
public class UserDetail {
    /**
     * A fresh empty object on each call, so changes by callers don't carry over.
     */
    public JSONObject toJson() {
        return new JSONObject();
    }
}
