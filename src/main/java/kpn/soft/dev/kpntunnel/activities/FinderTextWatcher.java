package kpn.soft.dev.kpntunnel.activities;

import android.text.Editable;
import android.text.TextWatcher;

import kpn.soft.dev.kpntunnel.App;

/**
 * Saves the IP finder's target input to App after every change.
 */
class FinderTextWatcher implements TextWatcher {

    final IpFinder ipFinder;

    FinderTextWatcher(IpFinder ipFinder) {
        this.ipFinder = ipFinder;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        App.setIpFinderTarget(text.toString());
    }
}
