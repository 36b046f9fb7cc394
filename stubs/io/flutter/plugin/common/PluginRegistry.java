package io.flutter.plugin.common;

import android.content.Intent;

/** Stand-in for Flutter's embedding (not served here): only the listener type the code implements. */
public interface PluginRegistry {
    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
