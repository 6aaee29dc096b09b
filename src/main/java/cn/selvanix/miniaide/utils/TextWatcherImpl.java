/*
 * Implements TextWatcher with empty bodies, so an anonymous subclass overrides only the callback
 * it uses and the other two stay no-ops.
 */
package cn.selvanix.miniaide.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher whose three methods do nothing, so callers override only the one they need.
 */
public class TextWatcherImpl implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
