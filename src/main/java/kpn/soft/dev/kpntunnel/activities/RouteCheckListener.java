/*
 * Saves the route checkbox state to App on every click, and shows a hint about
 * needing root only when it is turned on.
 */
package kpn.soft.dev.kpntunnel.activities;

import android.view.View;

import kpn.soft.dev.kpntunnel.App;

class RouteCheckListener implements View.OnClickListener {

    final MainActivity activity;

    RouteCheckListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        boolean checked = activity.routeCheck.isChecked();
            
        if (checked) {
            App.showMessage(view, "Auto routing network configuration (need root)");
        }

        App.setRoute(checked);
    }
}
