/*
 * Callback that receives an activity plus request code, result code and result intent.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

public interface a {
    public void a(Activity activity, int requestCode, int resultCode, Intent data);
}
