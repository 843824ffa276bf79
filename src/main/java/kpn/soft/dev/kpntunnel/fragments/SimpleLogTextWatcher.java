package kpn.soft.dev.kpntunnel.fragments;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Scrolls the log to its end after each change, once the new text is laid out.
 */
class SimpleLogTextWatcher implements TextWatcher {

    final SimpleLogFragment fragment;

    SimpleLogTextWatcher(SimpleLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        fragment.scrollView.post(new SimpleScrollToEndTask(this));
    }
}
