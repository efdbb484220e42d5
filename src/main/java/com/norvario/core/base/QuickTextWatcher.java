/*
 * Adapts Android's TextWatcher so a subclass implements one callback that gets the full text after
 * every edit, while the before and during callbacks stay empty.
 */
package com.norvario.core.base;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that only reports the text after each change.
 */
public abstract class QuickTextWatcher implements TextWatcher {

    public abstract void onTextUpdated(String text);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after the Editable has changed, so the string is the whole current text, not just
        // the inserted part.
        onTextUpdated(s.toString());
    }
}
