package kpn.soft.dev.kpntunnel.activities;

import android.view.View;

import kpn.soft.dev.kpntunnel.App;

/**
 * The listener for clicking the use vpn CheckBox in the main activity.
 */
class MainVpnClickListener implements View.OnClickListener {

    /** The activity. */
    final MainActivity mainActivity;

    /**
     * Construct the listener.
     *
     * @param mainActy the activity to use
     */
    MainVpnClickListener(MainActivity mainActy) {
        mainActivity = mainActy;
    }

    @Override
    public void onClick(View v) {
        // The box state is read once so the message and the stored value cannot disagree.
        boolean newValue = mainActivity.sshCheck.isChecked();
        if (newValue) {
            App.showMessage(v, "Run built-in NOVAX VPN");
        }
        App.setSshEnabled(newValue);
    }

}
