package com.payu.ui.view.fragments;

/**
 * Callback for edits to an input field with the current text and the field's view id.
 */
public interface InputChangeListener {
    void onInputChanged(String text, int fieldId);
}
