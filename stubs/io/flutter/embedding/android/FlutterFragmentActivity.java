package io.flutter.embedding.android;

import androidx.fragment.app.FragmentActivity;

/** Stand-in for Flutter's host activity (not served here): a plain FragmentActivity. */
public class FlutterFragmentActivity extends FragmentActivity {
}
