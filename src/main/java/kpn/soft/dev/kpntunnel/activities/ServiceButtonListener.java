/*
 * Chooses the action from the button's current label. For "CONNECT", SSH forwarder "2" together
 * with SSH on goes through VPN permission; otherwise it validates and then starts. "STOP"
 * stops the service, and any other label does nothing.
 */
package kpn.soft.dev.kpntunnel.activities;

import android.view.View;

import kpn.soft.dev.kpntunnel.App;

class ServiceButtonListener implements View.OnClickListener {

    final MainActivity activity;

    ServiceButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        CharSequence text = activity.serviceButton.getText();

        if (text.equals(MainActivity.CONNECT_LABEL)) {
            if (App.getSshForwarder().equals("2") && App.isSshEnabled()) {
                activity.requestVpnPermission();
            } else {
                if (MainActivity.accessValidateInput(activity, view)) {
                    MainActivity.accessToggleService(activity, view, true);
                }
            }
        }

        else if (text.equals(MainActivity.STOP_LABEL)) {
            MainActivity.accessToggleService(activity, view, false);
        }
    }
}
