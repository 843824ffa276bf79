/*
 * Stores the checkbox's new state through App.setIpFinderForceRoot on every change, so the
 * preference follows the box without a separate save step.
 */
package kpn.soft.dev.kpntunnel.activities;

import android.widget.CompoundButton;

import kpn.soft.dev.kpntunnel.App;

/**
 * Handles changing the state of the checkbox.
 */
class IpFinderCheckListener implements CompoundButton.OnCheckedChangeListener {

    final IpFinder ipFinder;

    IpFinderCheckListener(IpFinder ipFind) {
        ipFinder = ipFind;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        App.setIpFinderForceRoot(isChecked);
    }
}
