package kpn.soft.dev.kpntunnel.activities;

import android.text.Editable;
import android.text.TextWatcher;

import kpn.soft.dev.kpntunnel.App;

/**
 * Saves the payload input to App after every change.
 */
class PayloadTextWatcher implements TextWatcher {

    final MainActivity activity;

    PayloadTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        App.setPayload(text.toString());
    }
}
