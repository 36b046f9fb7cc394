package com.payu.ui.view.fragments;

/**
 * Callback for edits to an input field with the current text and a second int value.
 */
public interface InputChangeListener {
    void onInputChanged(String text, int length);
}
