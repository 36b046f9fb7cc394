package io.flutter.plugin.common;

/** Stand-in for Flutter's embedding (not served here): the method-channel result the code replies to. */
public interface l {
    interface d {
        void success(Object result);
    }
}
