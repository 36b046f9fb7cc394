/*
 * An h that starts from an empty JSON object.
 */
package com.facebook.react.bridge;

import java.util.HashMap;

public class m extends h {
    public m() {
        super(new HashMap<>());
    }
}
